/*
 * Runs whenever the download dialog closes, whether by Cancel or by the install and open-URL
 * steps. It sets the cancel flag that the download loop checks, waits one second, notifies the
 * callback and clears the shared dialog.
 */
package com.jd.im.seller.utils;

import android.content.DialogInterface;

class DownloadDismissListener implements DialogInterface.OnDismissListener {
    final DownloadTask task;

    DownloadDismissListener(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        task.downloader.cancelled = true;
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        if (task.downloader.callback != null) {
            task.downloader.callback.onComplete();
        }
        ApkDownloader.progressDialog = null;
    }
}
