/*
 * Timeout fallback for logout: quits the application, turns off auto-login in the stored record
 * for the current session id, opens LoginActivity as a new task with the logoutCurrentUser extra,
 * then finishes the hosting activity. SettingsFragment runs the same steps when action 31 arrives
 * and removes this task from its handler at that point.
 */
package com.jd.im.seller.fragment;

import android.content.Intent;

import com.jd.im.seller.activity.LoginActivity;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.SessionManager;
import com.jd.im.seller.entity.SellerEntity;
import com.jd.im.seller.utils.Logger;

class LogoutTimeoutTask implements Runnable {

    final SettingsFragment fragment;

    LogoutTimeoutTask(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Logger.debug(SettingsFragment.TAG, "注销超时");
        try {
            Logger.debug(SettingsFragment.TAG, "application.quit(true) ");
            fragment.application.quit(true);
            // 更新登录状态
            SellerEntity loginEntity = SellerDbHelper.getInstance().getLoginItem(SessionManager.getInstance().getSid());
            if (loginEntity != null) {
                loginEntity.autoLogin = "false";
                SellerDbHelper.getInstance().updateLogin(loginEntity);
            }
            Intent intent = new Intent(fragment.application.getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("logoutCurrentUser", true);
            fragment.startActivity(intent);
            // Any exception, such as getActivity() returning null once the fragment is detached,
            // is caught and logged, and the steps after it are skipped.
            fragment.getActivity().finish();
        } catch (Exception e) {
            Logger.error(SettingsFragment.TAG, "注销超时异常: " + e.toString());
        }
    }

}
