/*
 * Receives the update-check result for the login screen. Status 0 only logs that the check
 * finished, and every other status is ignored.
 */
package com.jd.im.seller.activity;

import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.UpdateResultCallback;

class LoginUpdateListener implements UpdateResultCallback {
    final LoginActivity activity;

    LoginUpdateListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int status) {
        switch (status) {
            case 0:
                Logger.debug(LoginActivity.TAG, "检查自动更新完毕...");
                break;
            default:
                break;
        }
    }
}
