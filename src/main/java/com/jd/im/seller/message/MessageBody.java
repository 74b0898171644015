/*
 * Serializable body that pairs a message type and a duration with a MessageText created eagerly,
 * so text is non-null unless it is reassigned.
 */
package com.jd.im.seller.message;

import java.io.Serializable;

public class MessageBody implements Serializable {

    public int duration;// 语音的长度
    public int messageType;
    public MessageText text = new MessageText();

    public MessageBody() {

    }

    /**
     * Writes msgText into the pre-built text object rather than replacing it.
     */
    public MessageBody(int duration, int messageType, String msgText) {
        super();
        this.duration = duration;
        this.messageType = messageType;
        this.text.content = msgText;
    }

    @Override
    public String toString() {
        // Calls text.toString directly, so a text reassigned to null makes this throw
        // NullPointerException.
        return "Body [messageType=" + messageType + ", duration=" + duration + ", msgText=" + text.toString() + "]";
    }

}
