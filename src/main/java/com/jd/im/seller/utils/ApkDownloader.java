/*
 * Downloads an installer package over HTTP and hands it to the system installer while a shared
 * modal progress dialog is shown. download stores the callback and calls startDownload, which
 * shows the dialog and queues a DownloadTask on a single-thread executor. The task streams the
 * file, posts progress, and then posts either an install step or an open-URL step to the UI
 * thread. The dialog, the last error message and the proxy settings are static, so every instance
 * shares one dialog and one error.
 */
package com.jd.im.seller.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Proxy;
import android.text.TextUtils;

import com.jd.im.seller.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 客服安装包下载组件
 *
 */
public final class ApkDownloader {

    static public String TAG = ApkDownloader.class.getSimpleName();

    Activity activity;
    DownloadCallback callback;
    String url;
    boolean cancelled = false;
    boolean finished = false;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Shared by every instance: startDownload replaces it, while dismissDialog, the dismiss
     * listener and the UI runnables read or clear it.
     */
    static AlertDialog progressDialog;
    private final static CharSequence waitingMessage = "等待下载中，请稍后...";
    static String errorMessage;
    static String proxyHost;
    static int proxyPort;

    static {
        // Read once when the class loads. An empty host makes openConnection connect directly.
        proxyHost = Proxy.getDefaultHost();
        proxyPort = Proxy.getDefaultPort();
    }

    /**
     * Both timeouts are in milliseconds, so each is 60 seconds.
     */
    private static int connectTimeout = 60000;
    private static int readTimeout = 60000;

    public ApkDownloader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns null for an empty url. It also returns null when parsing or opening throws, because
     * those exceptions are only printed.
     */
    public static HttpURLConnection openConnection(String url) {
        HttpURLConnection c = null;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            if (TextUtils.isEmpty(proxyHost)) {
                c = (HttpURLConnection) new URL(url).openConnection();
            } else {
                java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                        InetSocketAddress.createUnresolved(proxyHost, proxyPort));
                c = (HttpURLConnection) new URL(url).openConnection(p);
            }
            c.setConnectTimeout(connectTimeout);
            c.setReadTimeout(readTimeout);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return c;
    }

    public static void dismissDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            progressDialog = null;
        }
    }

    private void startDownload() {
        dismissDialog();
        // An empty url returns before any dialog or work is created, so the callback is not
        // invoked in this case.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        progressDialog = new AlertDialog.Builder(activity).setTitle("正在下载示例商家客服安装包").create();
        // Not cancelable, so the back key cannot close it. Only the Cancel button or the end of
        // the download does.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(waitingMessage);
        progressDialog.setButton(activity.getString(R.string.cancel), new CancelClickListener(this));
        progressDialog.show();
        // The executor has one thread, so a download queued while another is running waits its
        // turn.
        executor.execute(new DownloadTask(this));
    }

    public void download(DownloadCallback callback) {
        if (activity != null) {
            this.callback = callback;
            startDownload();
        } else {
            // Without an activity nothing is downloaded, and the callback fires at once.
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
