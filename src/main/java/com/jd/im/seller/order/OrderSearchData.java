/*
 * Wraps a single OrderInfo as the data part of an OrderSearchEnvelope.
 */
package com.jd.im.seller.order;

import java.io.Serializable;

public class OrderSearchData implements Serializable {
	public OrderInfo orderInfo;
}
