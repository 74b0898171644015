/*
 * Session message with text. isAutoReply starts true.
 */
package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

public class SessionMessage extends BaseMessage {
    public String text;
    public boolean isAutoReply = true;
}
