/*
 * Hands each result message from a task's handler to that task's listener, if one is set.
 */
package com.jd.im.seller.http;

import android.os.Handler;
import android.os.Message;

class RequestHandler extends Handler {
	final HttpRequestTask owner;

	RequestHandler(HttpRequestTask owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message message) {
		if (owner.listener != null)
			owner.listener.onMessage(message);
	}
}
