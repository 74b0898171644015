package com.jd.im.seller.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener for SystemNoticeActivity that only dismisses the dialog it is attached
 * to.
 */
class SystemNoticeCancelListener implements DialogInterface.OnClickListener{
	final SystemNoticeActivity activity;

	SystemNoticeCancelListener(SystemNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
