package com.jd.im.seller.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that runs a message's obj on this handler's thread when it is a Runnable, and ignores
 * any other message.
 */
class RunnableMessageDispatcher extends Handler {

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj != null && msg.obj instanceof Runnable) {
			Runnable r = (Runnable) msg.obj;
			r.run();
		}
	}

}
