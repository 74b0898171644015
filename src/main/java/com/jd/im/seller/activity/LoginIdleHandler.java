/*
 * Runs once the login screen's message queue has no pending messages. If checkNetwork is set, it
 * shows the activity's toast with a null text. If a non-empty message was given, it then shows an
 * alert holding that message and a single confirm button.
 */
package com.jd.im.seller.activity;

import android.app.AlertDialog;
import android.os.MessageQueue;
import android.text.TextUtils;

class LoginIdleHandler implements MessageQueue.IdleHandler {
    private final boolean checkNetwork;

    final LoginActivity activity;
    private final String message;

    LoginIdleHandler(LoginActivity activity, boolean checkNetwork, String message) {
        this.activity = activity;
        this.checkNetwork = checkNetwork;
        this.message = message;
    }

    @Override
    public boolean queueIdle() {
        if (checkNetwork) {
            activity.showToast(null);
        }
        if (!TextUtils.isEmpty(message)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            builder.setTitle("提示");
            builder.setPositiveButton("确定", new LoginIdleDismissListener(this));
            builder.create().show();
        }
        // Returning false removes this idle handler after its one run.
        return false;
    }
}
