/*
 * Receives onComplete when the download dialog closes, or at once when no activity is available.
 */
package com.jd.im.seller.utils;

public interface DownloadCallback {
    void onComplete();
}
