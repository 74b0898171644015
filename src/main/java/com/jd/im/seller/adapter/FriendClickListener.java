/*
 * Opens a chat with the friend at a given group and child position. It takes that user from the
 * adapter's groups, sets isWaiter, fills a missing sid from the cached session for the user's pin,
 * and starts ChatActivity with the user as the "user" extra.
 */
package com.jd.im.seller.adapter;

import android.content.Intent;
import android.view.View;

import com.jd.im.seller.activity.ChatActivity;
import com.jd.im.seller.entity.UserEntity;
import com.jd.im.seller.entity.UserGroup;
import com.jd.im.seller.utils.CacheUtils;

class FriendClickListener implements View.OnClickListener {
	private final int groupPosition;
	private final int childPosition;
	final FriendListAdapter adapter;

	FriendClickListener(FriendListAdapter adapter, int groupPosition,
			int childPosition) {
		this.adapter = adapter;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	public void onClick(View view) {
		UserEntity entity = ((UserGroup) adapter.groups.get(this.groupPosition))
				.getItem(this.childPosition);
		entity.isWaiter = true;

		if (entity.sid == null) {
			entity.sid = CacheUtils.getSessionId(entity.pin);
		}

		Intent intent = new Intent(adapter.context, ChatActivity.class);
		intent.putExtra("user", entity);
		adapter.context.startActivity(intent);
	}
}
