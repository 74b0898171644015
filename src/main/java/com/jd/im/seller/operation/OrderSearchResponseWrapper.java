/*
 * Groups an order search response and an operation state response into one serializable object.
 */
package com.jd.im.seller.operation;

import java.io.Serializable;

public class OrderSearchResponseWrapper implements Serializable {
	public OrderSearchResponse orderSearchResponse;
	public OperationStateGetResponse operationStateResponse;

}
