/*
 * Handler bound to the looper of the thread that creates it, reacting only to message code 100. It
 * cancels the login through the application, closes the loading dialog and shows an error toast;
 * other codes are ignored.
 */
package com.jd.im.seller.activity;

import android.os.Handler;
import android.os.Message;

import com.jd.im.seller.utils.Logger;

class LoginHandler extends Handler {
    final LoginActivity activity;

    LoginHandler(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (100 == message.what) {
            Logger.debug(LoginActivity.TAG, "登录出错，请稍候重试---> time out ");
            activity.application.sendCancelLogin();
            activity.loadingDialog.dismiss();
            activity.showToast("登录出错，请稍候重试");
        }
    }
}
