/*
 * Runnable that performs one form POST through HttpUtils.httpPost and passes the body or the
 * thrown error to an optional callback.
 */
package com.jd.im.seller.utils;

import java.util.ArrayList;

class HttpPostTask implements Runnable {

	private final String url;
	/**
	 * The elements are handed to UrlEncodedFormEntity, so they must be NameValuePair items.
	 */
	private final ArrayList params;
	private final HttpCallback callback;

	HttpPostTask(String url, ArrayList params, HttpCallback callback) {

		this.url = url;
		this.params = params;
		this.callback = callback;
	}

	@Override
	public void run() {
		// A non-200 status arrives here as the IllegalAccessException that httpPost rethrows, so
		// it reaches onFailure.
		try {
			String data = HttpUtils.httpPost(url, params);
			if (callback != null) {
				callback.onSuccess(data);
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.onFailure(e);
			}
		}
	}
}
