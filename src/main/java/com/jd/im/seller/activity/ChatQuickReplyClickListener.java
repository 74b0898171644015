/*
 * Opens QuickReplyNewActivity for a result with request code 1. It then dismisses the quick reply
 * popup if one exists and has the activity release it.
 */
package com.jd.im.seller.activity;

import android.content.Intent;
import android.view.View;

class ChatQuickReplyClickListener implements View.OnClickListener{
	final ChatActivity activity;

	ChatQuickReplyClickListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, QuickReplyNewActivity.class);
		activity.startActivityForResult(intent, 1);

		if (activity.quickReplyPopup != null)
			activity.quickReplyPopup.dismiss();

		activity.releaseQuickReplyPopup();

	}
	
}
