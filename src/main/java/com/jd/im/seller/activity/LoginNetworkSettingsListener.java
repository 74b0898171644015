/*
 * Dialog button handler that closes the dialog and starts the system wireless settings screen from
 * the login activity, letting the user change network settings.
 */
package com.jd.im.seller.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LoginNetworkSettingsListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    LoginNetworkSettingsListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        activity.startActivity(intent);
    }
}
