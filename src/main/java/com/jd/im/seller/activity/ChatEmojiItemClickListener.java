/*
 * Puts the emoji picked from the smiley grid into the chat input. The item's "text" entry is
 * turned into smiley spans by the activity's parser, and the result is placed at the cursor.
 */
package com.jd.im.seller.activity;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class ChatEmojiItemClickListener implements AdapterView.OnItemClickListener{
	final ChatActivity activity;

	ChatEmojiItemClickListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> hashMap = (HashMap<String, Object>) activity.smileyAdapter
				.getItem(position);
		String text = (String) hashMap.get("text");

		CharSequence cs = activity.smileyParser.replaceWithSmileys(text);
		Editable et = activity.messageEdit.getEditableText();
		int selectionStart = activity.messageEdit.getSelectionStart();
		int selectionEnd = activity.messageEdit.getSelectionEnd();
		// Inserts at the selection start only when the selection ends before the text's end. With
		// the cursor at the end (length 5, end 5) or with no selection (start -1), the emoji is
		// appended.
		if (selectionStart >= 0 && selectionEnd < activity.messageEdit.length()) {
			et.insert(selectionStart, cs);
		} else {
			et.append(cs);
		}
	}
	
}
