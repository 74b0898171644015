/*
 * Runnable that performs one GET through HttpUtils.httpGet and reports to an optional callback on
 * whichever thread runs it.
 */
package com.jd.im.seller.utils;

class HttpGetTask implements Runnable {

	private final String url;
	private final String encoding;
	private final String cookies;
	private final HttpCallback callback;

	HttpGetTask(String url, String encoding, String cookies,
			HttpCallback callback) {

		this.url = url;
		this.encoding = encoding;
		this.cookies = cookies;
		this.callback = callback;
	}

	@Override
	public void run() {
		// onSuccess can receive null when the server answers with a status other than 200. Any
		// exception, I/O or otherwise, goes to onFailure instead.
		try {
			String data = HttpUtils.httpGet(url, encoding, cookies);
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
