/*
 * Pairs a numeric response code with an OperationStateResult; OrderSearchResponseWrapper carries
 * it in its operationStateResponse field.
 */
package com.jd.im.seller.operation;

import java.io.Serializable;

public class OperationStateGetResponse implements Serializable{
	public Integer code;
	public OperationStateResult resultDTO;

	@Override
	public String toString() {
		return "OperationStateGetResponse [code=" + code + ", resultDTO=" + resultDTO + "]";
	}

	
}
