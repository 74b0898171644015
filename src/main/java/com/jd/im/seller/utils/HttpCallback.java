/*
 * Receives the outcome of a background HTTP request: either the body text or the error.
 */
package com.jd.im.seller.utils;

/**
 *
 * 网络请求回调接口
 *
 */
public interface HttpCallback {

	void onSuccess(String data);

	void onFailure(Throwable error);
}
