/*
 * Holds a response code plus info and zhDesc text; toString prints code and zhDesc but not info.
 */
package com.jd.im.seller.operation;

import java.io.Serializable;

public class OrderSearchResponse implements Serializable{
	public Integer code;
	public String info;
	public String zhDesc;
	@Override
	public String toString() {
		return "OrderSearchResponse [code=" + code + ", zh_desc=" + zhDesc + "]";
	}
}
