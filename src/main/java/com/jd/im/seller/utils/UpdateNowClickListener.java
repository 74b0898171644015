/*
 * Handles the update-now button of the choice dialog shown for isObsolete 1 with code 403.
 */
package com.jd.im.seller.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.jd.im.seller.entity.ExtraEntity;

class UpdateNowClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    private final ExtraEntity info;

    private final UpdateResultCallback callback;

    // 父容器
    final UpdateActionRunnable owner;

    UpdateNowClickListener(UpdateActionRunnable owner, Activity activity, ExtraEntity info, UpdateResultCallback callback) {
        this.owner = owner;
        this.activity = activity;
        this.info = info;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The url comes from errorMessage, and forceUpdate false makes DownloadCompleteCallback
        // send a no-update result once the download ends, after a failed result if it failed.
        AppUpdater.downloadApk(activity, info.errorMessage, callback, false);
    }
}
