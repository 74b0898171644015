/*
 * Turns the end of an APK download into update results for the caller.
 */
package com.jd.im.seller.utils;

import android.text.TextUtils;

class DownloadCompleteCallback implements DownloadCallback {

    private final boolean forced;

    private final UpdateResultCallback callback;

    DownloadCompleteCallback(boolean forced, UpdateResultCallback callback) {
        this.forced = forced;
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        Logger.debug(AppUpdater.TAG, "安装包下载操作结束....");

        // 下载失败...
        if (!TextUtils.isEmpty(ApkDownloader.errorMessage)) {
            AppUpdater.notifyUpdateFailed(callback);
        }

        /**
         * 是否强制更新...
         */
        if (!forced) {
            // Both checks run independently: a failed non-forced download sends a failed result
            // and then a no-update result, while a successful forced one sends nothing.
            AppUpdater.notifyNoUpdate(callback);
        }
    }

}
