/*
 * Serializable wrapper around one content string. Its toString labels the content D.
 */
package com.jd.im.seller.message;

import java.io.Serializable;

public class MessageText implements Serializable {

    public String content; // MsgText

    @Override
    public String toString() {
        return "MsgText [D=" + content + "]";
    }
}
