package com.jd.im.seller.activity;

import android.widget.Toast;

class FeedbackToastRunnable implements Runnable {
	final FeedbackActivity activity;
	final String msg;

	FeedbackToastRunnable(FeedbackActivity activity, String msg) {
		this.activity = activity;
		this.msg = msg;
	}

	@Override
	public void run() {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
