/*
 * Receives the login response and, whatever its content, opens the slide-menu screen, finishes the
 * login activity and dismisses the loading dialog. Only a successful ShopAuthRequest changes
 * state: its cooperateCode becomes the session state and is saved through
 * userNameStore.setColType.
 */
package com.jd.im.seller.activity;

import android.content.Intent;
import android.os.Message;

import com.jd.im.seller.SessionManager;
import com.jd.im.seller.http.ResponseListener;
import com.jd.im.seller.http.ShopAuthRequest;
import com.jd.im.seller.utils.Logger;

class LoginResultCallback implements ResponseListener {
    final LoginActivity activity;

    LoginResultCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message message) {
        if ((message.obj != null) && (message.obj instanceof ShopAuthRequest)) {
            ShopAuthRequest authRequest = (ShopAuthRequest) message.obj;
            if (authRequest.isSuccessful()) {
                // Logs the session state before it is overwritten.
                Logger.info(LoginActivity.TAG, "onCreate(), COL_TYPE:  " + SessionManager.getInstance().state);
                SessionManager.getInstance().state = authRequest.cooperateCode;
                activity.userNameStore.setColType(SessionManager.getInstance().state);
            }
        }
        Intent intent = new Intent(activity, SlideMenuActivity.class);
        activity.startActivity(intent);
        activity.finish();
        activity.dismissLoadingDialog();
    }
}
