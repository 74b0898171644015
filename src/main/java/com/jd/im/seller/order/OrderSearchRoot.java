/*
 * Top-level holder that bundles an order search result, its status and an envelope.
 */
package com.jd.im.seller.order;

import java.io.Serializable;

public class OrderSearchRoot implements Serializable{
	public OrderSearchResult result;
	public OrderSearchStatus status;
	public OrderSearchEnvelope envelope;
}
