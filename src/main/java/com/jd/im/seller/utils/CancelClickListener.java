/*
 * Closes the shared download dialog when Cancel is pressed. The dismissal then runs
 * DownloadDismissListener, which flags the download as cancelled.
 */
package com.jd.im.seller.utils;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ApkDownloader downloader;

    CancelClickListener(ApkDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApkDownloader.dismissDialog();
    }
}
