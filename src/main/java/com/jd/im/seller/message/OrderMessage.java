/*
 * Message carrying a list of orders, initialised empty, plus an order type.
 */
package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

import java.util.ArrayList;

public class OrderMessage extends BaseMessage {
    public ArrayList orders;
    public String orderType;

    public OrderMessage() {
        super();
        orders = new ArrayList();
    }

    @Override
    public String toString() {
        // orderType and the inherited header fields are not printed.
        return "OrderMessage [orders=" + orders + "]";
    }
}
