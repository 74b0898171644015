/*
 * Holds one set of shop sales metrics as public fields, with counts as int and amounts and rates
 * as float. It is reached through OperationStateResult.dwsSalesResponse and is Serializable, so it
 * can travel inside that response graph as a plain value object.
 */
package com.jd.im.seller.operation;

import java.io.Serializable;

public class DwsJosShopSalesResponse implements Serializable{
	public int avgCustOrdNum;//客单价
	public int avgCustOrdQtty;
	public float avgCustPrice;//下单用户平均购买金额
	public float avgOrdPrice;//平均下单金额
	public float custRate;//下单用户率
	public int onlProNum;//在线商品数
	public int onlCount;//在营商品数
	public float ordAmount;//下单金额
	public int ordCustNum;//下单人数
	public int ordProNum;//下单商品数
	public int ordQtty;//下单件数
	public float ordRate;//下单率
	public int pv;//浏览量
	public int uv;//访客数
	/**
	 * Prints every metric except avgCustOrdQtty and onlCount.
	 */
	@Override
	public String toString() {
		return "DwsJosShopSalesResponse [avgCustOrdNum=" + avgCustOrdNum + ", avgCustPrice=" + avgCustPrice + ", avgOrdPrice=" + avgOrdPrice + ", custRate=" + custRate + ", onlProNum=" + onlProNum + ", ordAmount=" + ordAmount
				+ ", ordCustNum=" + ordCustNum + ", ordProNum=" + ordProNum + ", ordQtty=" + ordQtty + ", ordRate=" + ordRate + ", pv=" + pv + ", uv=" + uv + "]";
	}
	
}
