/*
 * Batch of several messages in msgs, plus one message type. msgs starts null.
 */
package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

import java.util.ArrayList;

public class MultiChatMessage extends BaseMessage {
    public ArrayList msgs = null;
    public int messageType;

    @Override
    public String toString() {
        // A null msgs prints as msgs=null.
        return "MultiChatMessage [msgs=" + msgs + ", messageType=" + messageType + "]";
    }
}
