/*
 * Server reply with a code, message text and extra info.
 */
package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

public class ServerMessage extends BaseMessage {

    public Integer code;
    public String msgText;
    public String extraInfo;

    @Override
    public String toString() {
        // extraInfo is left out, while from, to and msgId are printed.
        return "ServerMessage [code=" + code + ", msgText=" + msgText + ", from=" + from + ", to=" + to + ", msg_id=" + msgId + "]";
    }
}
