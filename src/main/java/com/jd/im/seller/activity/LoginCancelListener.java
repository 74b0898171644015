package com.jd.im.seller.activity;

import android.content.DialogInterface;

class LoginCancelListener implements DialogInterface.OnCancelListener {
    final LoginActivity activity;

    LoginCancelListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog also cancels the login in progress, and its pending timeout.
        activity.handler.removeMessages(100);
        activity.application.sendCancelLogin();
    }
}
