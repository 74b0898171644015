/*
 * Dialog button handler for the login screen whose only action is to dismiss the dialog it belongs
 * to.
 */
package com.jd.im.seller.activity;

import android.content.DialogInterface;

class LoginDismissListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    LoginDismissListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
