/*
 * Handler for the start screen: a message with what 1 opens LoginActivity and finishes
 * StartActivity, so back does not return to it, and other values are ignored.
 */
package com.jd.im.seller.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jd.im.seller.utils.Logger;

class StartActivityHandler extends Handler {
	final StartActivity activity;

	StartActivityHandler(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// 跳转至登录页面
			Logger.debug(activity.TAG, "---case START_ACTIVITY_FLASH:---");

			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);

			activity.finish();
			break;
		}
	}
	
}
