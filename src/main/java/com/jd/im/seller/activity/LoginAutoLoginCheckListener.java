/*
 * Keeps the activity flags in step with the auto-login checkbox. Turning it on also checks
 * remember-password and sets both flags; turning it off clears only autoLogin.
 */
package com.jd.im.seller.activity;

import android.widget.CompoundButton;

class LoginAutoLoginCheckListener implements CompoundButton.OnCheckedChangeListener {
    final LoginActivity activity;

    LoginAutoLoginCheckListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.rememberPassCheckBox.setChecked(isChecked);
            activity.rememberPassword = true;
            activity.autoLogin = true;
        } else {
            activity.autoLogin = false;
        }
    }
}
