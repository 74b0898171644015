/*
 * Sends the tapped quick reply's content as a text message, using the clicked position as the
 * index into quickReplies. Nothing is sent while quickReplyPopup is null.
 */
package com.jd.im.seller.activity;

import android.view.View;
import android.widget.AdapterView;

class ChatQuickReplyItemClickListener implements AdapterView.OnItemClickListener{
	final ChatActivity activity;

	ChatQuickReplyItemClickListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (activity.quickReplyPopup != null) {
			activity.quickReplyPopup.dismiss();

			activity.sendTextMessage(false,
					activity.quickReplies.get(position).content);

		}
	}
	
}
