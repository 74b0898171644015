/*
 * Dialog button listener for AfterSaleNoticeActivity: any button it is attached to just closes
 * that dialog and leaves the activity open.
 */
package com.jd.im.seller.activity;

import android.content.DialogInterface;

class AfterSaleNoticeDismissListener implements DialogInterface.OnClickListener{
	final AfterSaleNoticeActivity activity;

	AfterSaleNoticeDismissListener(AfterSaleNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
