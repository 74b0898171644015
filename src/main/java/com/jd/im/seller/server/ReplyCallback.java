/*
 * Receives a reply message string together with an integer count.
 */
package com.jd.im.seller.server;

public interface ReplyCallback {
    public void onMessage(String message, int count);
}
