package com.jd.im.seller.activity;

import android.content.DialogInterface;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.utils.Logger;

class BaseActivityQuitDialogListener implements DialogInterface.OnClickListener{
	final BaseActivity activity;

	BaseActivityQuitDialogListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Auto-login data is cleared before quitting. The flags are set before quit and finish,
		// so anything reading them during teardown already sees them.
		SellerDbHelper.getInstance().clearAutoLoginEntity();// 清数据库
		dialog.dismiss();// 关闭提示窗口
		BaseApplication.clearingActivities = false;
		BaseFragmentActivity.skipLogoutMessage = true;
		Logger.debug("sellerim", "application.quit(true) ");

		activity.application.quit(true);

		activity.finish();
	}
	
}
