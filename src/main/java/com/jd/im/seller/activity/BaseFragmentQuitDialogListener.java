package com.jd.im.seller.activity;

import android.content.DialogInterface;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.utils.Logger;

class BaseFragmentQuitDialogListener implements DialogInterface.OnClickListener{
	final BaseFragmentActivity activity;

	BaseFragmentQuitDialogListener(BaseFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Auto-login data is cleared first. Both flags are set before quit and finish, so
		// teardown code already sees them.
		SellerDbHelper.getInstance().clearAutoLoginEntity();// 清数据库
		dialog.dismiss();// 关闭提示窗口
		BaseApplication.clearingActivities = false;
		BaseFragmentActivity.skipLogoutMessage = true;
		
		Logger.debug(activity.TAG, "application.quit(false) ");
		
		activity.application.quit(true);

        activity.finish();
	}
	
}
