/*
 * A Serializable value with public, mutable fields, so a list of steps can be written with object
 * streams or put into an Intent extra.
 */
package com.jd.im.seller.message;

import java.io.Serializable;

/**
 * One step of an order's track (operator, text, time), as listed under orderTrack in order_msg.
 */
public class OrderTrack implements Serializable {
    public String operator;
    public String content;
    public String opTime;

    public OrderTrack(String operator, String content, String opTime) {
        this.operator = operator;
        this.content = content;
        this.opTime = opTime;
    }
}
