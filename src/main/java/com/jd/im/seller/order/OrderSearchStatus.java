/*
 * Holds a status code with zhDesc and detail text; toString prints code and zhDesc under the label
 * OrderSearchResponse.
 */
package com.jd.im.seller.order;

import java.io.Serializable;

public class OrderSearchStatus implements Serializable{
	public Integer code;
	public String zhDesc;
	public String detail;
	@Override
	public String toString() {
		return "OrderSearchResponse [code=" + code + ", zh_desc=" + zhDesc + "]";
	}
}
