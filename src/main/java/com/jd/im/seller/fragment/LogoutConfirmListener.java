/*
 * Confirm button of the logout dialog: it clears the stored auto-login entry, schedules the
 * fragment's logout timeout, dismisses the dialog and starts the logout send on its own thread.
 */
package com.jd.im.seller.fragment;

import android.content.DialogInterface;

import com.jd.im.seller.database.SellerDbHelper;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final SettingsFragment owner;

    LogoutConfirmListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //清空自动登录
        SellerDbHelper.getInstance().clearAutoLoginEntity();
        // The 2000 ms timeout is posted before the send starts, so it is already pending however
        // the send turns out.
        owner.handler.postDelayed(owner.logoutTimeoutTask, 2000L);

        dialogInterface.dismiss();

        owner.logoutSendTask.start();
    }
}
