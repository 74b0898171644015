/*
 * Dialog button listener for BaseActivity that closes the clicked dialog, whichever button fired
 * the callback.
 */
package com.jd.im.seller.activity;

import android.content.DialogInterface;

class BaseActivityDismissListener implements DialogInterface.OnClickListener{
	final BaseActivity activity;

	BaseActivityDismissListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();// 关闭提示窗口
	}
	
}
