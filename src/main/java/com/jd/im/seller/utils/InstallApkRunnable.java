/*
 * Runs on the UI thread. It closes the download dialog and asks the system to open the downloaded
 * file with the package-archive MIME type, so the installer handles it.
 */
package com.jd.im.seller.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

class InstallApkRunnable implements Runnable {
    final DownloadTask task;
    private final String apkPath;

    InstallApkRunnable(DownloadTask task, String apkPath) {
        this.task = task;
        this.apkPath = apkPath;
    }

    @Override
    public void run() {
        ApkDownloader.dismissDialog();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File f = new File(apkPath);
        intent.setDataAndType(Uri.fromFile(f),
                "application/vnd.android.package-archive");
        // Request code 15 lets the activity's onActivityResult recognise the installer's return.
        task.downloader.activity.startActivityForResult(intent, 15);
    }
}
