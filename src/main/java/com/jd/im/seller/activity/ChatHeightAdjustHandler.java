/*
 * Waits for the chat layout height to settle before scrolling. A message with what 1 compares the
 * anchor bottom with the last recorded value. While the two differ, it posts another what 1 to the
 * activity's uiHandler 200 ms later. Once two readings match, it redraws the chat list and selects
 * its last row.
 */
package com.jd.im.seller.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.jd.im.seller.utils.Logger;

class ChatHeightAdjustHandler extends Handler {
	final ChatActivity activity;

	ChatHeightAdjustHandler(ChatActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// 高度仍在变化时，200ms 后再检查；稳定后刷新列表并滚动到底部
		case 1:
			int currentHeight = activity.getAnchorBottom();
			Logger.debug(ChatActivity.TAG, "currentHeight:" + currentHeight);
			Logger.debug(ChatActivity.TAG, "ADJUST_START_VALUE:" + activity.adjustStartValue);

			if (activity.adjustStartValue != currentHeight) {
				Message recheck = activity.uiHandler.obtainMessage(1);
				activity.uiHandler.sendMessageDelayed(recheck, 200);
				// Stores the fresh reading so that the next check compares against it.
				activity.adjustStartValue = activity.getAnchorBottom();
			} else if (activity.adjustStartValue == currentHeight) {
				activity.chatAdapter.notifyDataSetChanged();
				activity.chatList.setSelection(activity.chatList.getCount() - 1);
			}
			break;
		}

	}
	
}
