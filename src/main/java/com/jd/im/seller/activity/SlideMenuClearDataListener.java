/*
 * Positive-button handler of a dialog that belongs to SlideMenuActivity. It works directly on the
 * activity's chatFragment fields and application, and touches views, so it runs on the UI thread.
 */
package com.jd.im.seller.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.jd.im.seller.SessionManager;
import com.jd.im.seller.database.SellerDbHelper;

/**
 * Confirm handler for clearing user data: wipes the database, then resets the conversation list, the
 * notification and the badge.
 */
class SlideMenuClearDataListener implements DialogInterface.OnClickListener{
	final SlideMenuActivity activity;

	SlideMenuClearDataListener(SlideMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		SellerDbHelper.getInstance().clearUserData();

		// The in-memory list is emptied as well as the database, and the adapter is told, so the
		// list clears at once.
		activity.chatFragment.conversations.clear();
		activity.chatFragment.adapter.notifyDataSetChanged();
		Toast.makeText(activity, "操作完成", Toast.LENGTH_SHORT).show();
		activity.application.sendRefreshUnreadCounts(1);
		// Sessions are recounted before the badge update, so the badge shows the count after
		// clearing.
		SessionManager.getInstance().refreshSessionCount();
		activity.updateChatBadge();
	}
	
}
