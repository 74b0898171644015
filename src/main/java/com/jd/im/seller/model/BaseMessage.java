/*
 * Abstract serializable base that gives its subclasses from, to, msgId, sid and an int type.
 */
package com.jd.im.seller.model;

import java.io.Serializable;

public abstract class BaseMessage implements Serializable {
    public String from;
    public String to;
    public String msgId;
    public String sid;
    public int type;
}
