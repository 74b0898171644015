package com.jd.im.seller.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Runs a message's obj when it is a Runnable, on the thread of this handler's looper; other
 * messages are dropped.
 */
class RunnableMessageHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		if (msg.obj != null && msg.obj instanceof Runnable) {
			Runnable r = (Runnable) msg.obj;
			r.run();
		}
	}
}
