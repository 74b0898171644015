/*
 * Pairs a response code with an OrderSearch; toString prints both under the label
 * OrderSearchResponse.
 */
package com.jd.im.seller.order;

import java.io.Serializable;

public class OrderSearchResult implements Serializable{
	public Integer code;
	public OrderSearch orderSearch;
	@Override
	public String toString() {
		return "OrderSearchResponse [code=" + code + ", order_search=" + orderSearch + "]";
	}
	
}
