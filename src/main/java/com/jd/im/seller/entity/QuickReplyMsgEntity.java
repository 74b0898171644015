/*
 * Pairs a quick-reply text with its numeric id, and toString prints the id under the key _id.
 */
package com.jd.im.seller.entity;

public class QuickReplyMsgEntity {
    public String content;
    public long id;

    @Override
    public String toString() {
        return "QuickReplyMsgEntity [content=" + content + ", _id=" + id + "]";
    }

}
