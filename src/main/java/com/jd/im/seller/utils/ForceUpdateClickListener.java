/*
 * Handles the positive button of the dialog shown for isObsolete value 2 by downloading the APK
 * from the reply's url.
 */
package com.jd.im.seller.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.jd.im.seller.entity.ExtraEntity;

class ForceUpdateClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    private final ExtraEntity info;

    // 父容器
    final UpdateActionRunnable owner;

    private final UpdateResultCallback callback;

    ForceUpdateClickListener(UpdateActionRunnable owner, Activity activity, ExtraEntity info, UpdateResultCallback callback) {
        this.owner = owner;
        this.activity = activity;
        this.info = info;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // forceUpdate is passed as false, so DownloadCompleteCallback follows the finished
        // download with a no-update result.
        AppUpdater.downloadApk(activity, info.errorMessage, callback, false);
    }
}
