/*
 * Starts a forced APK download when the button of the update tip dialog is pressed.
 */
package com.jd.im.seller.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.jd.im.seller.entity.ExtraEntity;

class DownloadClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    private final ExtraEntity info;

    private final UpdateResultCallback callback;

    DownloadClickListener(Activity activity, ExtraEntity info, UpdateResultCallback callback) {
        this.activity = activity;
        this.info = info;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUpdater.downloading = true;

        // errorMessage carries the reply's url field; forceUpdate true means no no-update result
        // follows, and downloading stays set until the dialog is dismissed.
        AppUpdater.downloadApk(activity, info.errorMessage, callback, true);
    }
}
