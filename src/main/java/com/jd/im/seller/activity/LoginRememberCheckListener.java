/*
 * Mirrors the remember-password checkbox into the activity's rememberPassword flag. Unchecking it
 * while auto-login is checked also unchecks auto-login, so auto-login cannot stay on without a
 * remembered password.
 */
package com.jd.im.seller.activity;

import android.widget.CompoundButton;

class LoginRememberCheckListener implements CompoundButton.OnCheckedChangeListener {
    final LoginActivity activity;

    LoginRememberCheckListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked && activity.autoLoginCheckBox.isChecked()) {
            activity.autoLoginCheckBox.setChecked(isChecked);
            activity.rememberPassword = false;
        } else if (!isChecked && !activity.autoLoginCheckBox.isChecked()) {
            activity.rememberPassword = false;
        } else {
            activity.rememberPassword = true;
        }
    }
}
