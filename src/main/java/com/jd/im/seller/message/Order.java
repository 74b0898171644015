/*
 * Serializable order record with string fields and two untyped lists. products starts as an empty
 * list and extras as null.
 */
package com.jd.im.seller.message;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable {

    public String orderid;
    public String orderprice;
    public String datetime;
    public String status;
    public String buyerPin;
    public String receiverAddress;
    public ArrayList extras = null;
    public ArrayList products;

    public Order() {
        super();
        products = new ArrayList();
    }

    @Override
    public String toString() {
        // Prints only id, price, datetime, status and products. buyerPin, receiverAddress and
        // extras are left out.
        return "Order [orderid=" + orderid + ", orderprice=" + orderprice + ", datetime=" + datetime + ", status=" + status + ", products=" + products + "]";
    }
}
