/*
 * Clears AppUpdater.downloading whenever the update tip dialog is dismissed.
 */
package com.jd.im.seller.utils;

import android.content.DialogInterface;

class UpdateDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (AppUpdater.downloading) {
            AppUpdater.downloading = false;
        }
    }
}
