/*
 * Posted to the UI thread for each chunk to show download progress as a whole percentage. For
 * example, 4096 of 10000 bytes gives 409600 / 10000 = 40%.
 */
package com.jd.im.seller.utils;

class UpdateProgressRunnable implements Runnable {
    final DownloadTask task;
    private final long totalBytes;
    private final long currentBytes;

    UpdateProgressRunnable(DownloadTask task, long currentBytes, long totalBytes) {
        this.task = task;
        this.totalBytes = totalBytes;
        this.currentBytes = currentBytes;
    }

    @Override
    public void run() {
        // The dialog may already be closed and nulled when this runs late.
        if (ApkDownloader.progressDialog != null) {
            ApkDownloader.progressDialog.setMessage("已下载 : " + currentBytes * 100 / totalBytes + "%");
        }
    }
}
