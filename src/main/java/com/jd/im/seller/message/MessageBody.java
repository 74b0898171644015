package com.jd.im.seller.message;

import java.io.Serializable;

public class MessageBody implements Serializable {

    public int duration;// 语音的长度
    public int authPin;
    /**
     * Created here so the three-argument constructor can set text.content and toString can call
     * text.toString() without a null check.
     */
    public MessageText text = new MessageText();

    public MessageBody() {

    }

    public MessageBody(int duration, int authPin, String msgText) {
        super();
        this.duration = duration;
        this.authPin = authPin;
        this.text.content = msgText;
    }

    @Override
    public String toString() {
        return "Body [authPin=" + authPin + ", duration=" + duration + ", msgText=" + text.toString() + "]";
    }

}
