/*
 * Confirm action for clearing system notices. It deletes every notice from the database, empties
 * the activity's notices list and redraws the adapter, then calls sendShowNotification with 1.
 */
package com.jd.im.seller.activity;

import android.content.DialogInterface;

import com.jd.im.seller.database.SellerDbHelper;

class SystemNoticeClearListener implements DialogInterface.OnClickListener{
	final SystemNoticeActivity activity;

	SystemNoticeClearListener(SystemNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		SellerDbHelper.getInstance().deleteAllSystemNotices();
		activity.notices.clear();
		activity.adapter.notifyDataSetChanged();
		activity.application.sendShowNotification(1);
	}
	
}
