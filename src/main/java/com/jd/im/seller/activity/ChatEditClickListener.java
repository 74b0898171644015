/*
 * Click handler for the chat screen: a click on the message input closes the tool panel and the
 * quick reply popup, and clicks on other views do nothing.
 */
package com.jd.im.seller.activity;

import android.view.View;

import com.jd.im.seller.R;

class ChatEditClickListener implements View.OnClickListener{
	final ChatActivity activity;

	ChatEditClickListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.et_chat_editmessage) {
			activity.closeToolPanel();
			activity.dismissQuickReplyPopup();
		}

	}
	
}
