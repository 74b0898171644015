/*
 * Runs on the UI thread after an unfinished download. It closes the dialog and opens the download
 * url in whatever activity handles it, such as a browser.
 */
package com.jd.im.seller.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

class OpenUrlRunnable implements Runnable {
    final DownloadTask task;

    OpenUrlRunnable(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ApkDownloader.dismissDialog();
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(task.downloader.url));
            task.downloader.activity.startActivity(i);
        } catch (Exception e) {
            // The recorded error is shown only when no activity could be started for the url. A
            // successful launch never displays it.
            if (!TextUtils.isEmpty(ApkDownloader.errorMessage)) {
                Toast.makeText(task.downloader.activity, "示例商家客服安装包下载失败," + ApkDownloader.errorMessage, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(task.downloader.activity, "示例商家客服安装包下载失败", Toast.LENGTH_LONG).show();
            }
        }
    }
}
