/*
 * Hides the feedback hint area only when a message's what equals the activity's current state.
 * Messages posted under a different state leave the hint as it is.
 */
package com.jd.im.seller.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jd.im.seller.utils.Logger;

class FeedbackHideHintHandler extends Handler {
	final FeedbackActivity activity;

	FeedbackHideHintHandler(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (this.activity.state == msg.what) {
			Logger.debug(FeedbackActivity.TAG, "---SET_HINT_VIEW_GONE--- ");

			this.activity.hintArea.setVisibility(View.GONE);
		}
	}
}
