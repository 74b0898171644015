package com.jd.im.seller.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener for SlideMenuActivity that closes the clicked dialog, whichever button
 * was pressed.
 */
class SlideMenuDismissListener implements DialogInterface.OnClickListener{
	final SlideMenuActivity activity;

	SlideMenuDismissListener(SlideMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();// 关闭提示窗口
	}
	
}
