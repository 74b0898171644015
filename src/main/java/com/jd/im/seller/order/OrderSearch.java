/*
 * Holds an order total and a raw ArrayList of order entries, whose elements come back as Object
 * and need a cast.
 */
package com.jd.im.seller.order;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderSearch implements Serializable{
	public Integer orderTotal;
	public ArrayList orderInfoList;
	@Override
	public String toString() {
		return "OrderSearch [order_total=" + orderTotal + ", order_info_list=" + orderInfoList + "]";
	}
	
}
