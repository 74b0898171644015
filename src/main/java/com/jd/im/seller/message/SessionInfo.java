/*
 * Serializable session descriptor made only of primitive and String fields.
 */
package com.jd.im.seller.message;

import java.io.Serializable;

public class SessionInfo implements Serializable {
    public long id;
    public int kind;
    public int priority;
    public String name;
    public String desc;
    public String extra;
    public int status;
}
