/*
 * Button handler for the notice dialog built by LoginIdleHandler; a click only dismisses that
 * dialog.
 */
package com.jd.im.seller.activity;

import android.content.DialogInterface;

class LoginIdleDismissListener implements DialogInterface.OnClickListener {
    final LoginIdleHandler parent;

    LoginIdleDismissListener(LoginIdleHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
