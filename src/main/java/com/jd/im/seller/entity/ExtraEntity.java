/*
 * Public fields carrying a hint, an error code and message, and a retry count.
 */
package com.jd.im.seller.entity;

public class ExtraEntity {
	public String hint;

	public Integer errorCode;

	public String errorMessage;

	public Integer retryCount;
}
