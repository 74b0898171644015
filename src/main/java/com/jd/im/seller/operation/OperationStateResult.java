/*
 * Carries a status text together with the shop sales metrics object it goes with.
 */
package com.jd.im.seller.operation;

import java.io.Serializable;

public class OperationStateResult implements Serializable{
	public String statusText;
	public DwsJosShopSalesResponse dwsSalesResponse;
	
}
