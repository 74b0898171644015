/*
 * Describes one order: ids, pay type, time and state strings, float money amounts, and a list of
 * items. toString prints the item list through its elements' own toString and leaves out
 * orderTime, orderStateCode and orderFreight.
 */
package com.jd.im.seller.order;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderInfo implements Serializable {
	/**
	 * A raw ArrayList, so elements come back as Object and readers must cast them.
	 */
	public ArrayList itemInfoList;
	public String orderId;
	public String payType;
	public String orderTime;
	public String orderStateCode;
	
	public float orderTotalPrice;

	// 订单实付款
	public float orderPayment;
	// 订单运费
	public float orderFreight;
	public float sellerDiscount;
	public String orderStateRemark;
	public String paymentConfirmTime;

	@Override
	public String toString() {
		return "OrderInfo [order_id=" + orderId + ", pay_type=" + payType + ", order_total_price=" + orderTotalPrice + ", order_payment=" + orderPayment + ", seller_discount=" + sellerDiscount + ", order_state_remark="
				+ orderStateRemark + ", payment_confirm_time=" + paymentConfirmTime + ", item_info_list=" + itemInfoList + "]";
	}

}
