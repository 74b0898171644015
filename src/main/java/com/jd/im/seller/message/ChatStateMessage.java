package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

public class ChatStateMessage extends BaseMessage {
    /**
     * Starts false; title and body stay null until assigned.
     */
    public boolean isDelivered = false;
    public String title;
    public String body;
}
