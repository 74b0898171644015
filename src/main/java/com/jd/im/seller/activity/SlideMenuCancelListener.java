package com.jd.im.seller.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener for SlideMenuActivity that only dismisses the dialog whose button was
 * pressed.
 */
class SlideMenuCancelListener implements DialogInterface.OnClickListener{
	final SlideMenuActivity activity;

	SlideMenuCancelListener(SlideMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
