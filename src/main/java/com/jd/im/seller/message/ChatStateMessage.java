package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

public class ChatStateMessage extends BaseMessage {
    /**
     * Starts false; userName and password stay null until assigned.
     */
    public boolean isDelivered = false;
    public String userName;
    public String password;
}
