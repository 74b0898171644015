/*
 * Focus listener for the chat input: gaining focus closes the tool panel and the quick reply
 * popup, and losing focus does nothing.
 */
package com.jd.im.seller.activity;

import android.view.View;

class ChatInputFocusListener implements View.OnFocusChangeListener{
	final ChatActivity activity;

	ChatInputFocusListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			activity.closeToolPanel();
			activity.dismissQuickReplyPopup();
		}
	}
}
