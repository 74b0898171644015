/*
 * Pairs a response code with an OrderSearchData holding one order.
 */
package com.jd.im.seller.order;

import java.io.Serializable;

public class OrderSearchEnvelope implements Serializable {
	public Integer code;

	public OrderSearchData data;
}
