/*
 * Runs on the downloader's executor thread and streams the package at the downloader's url into
 * the cache directory. It attaches the dismiss listener, resets the shared error message and
 * checks the HTTP status. It then copies the body in 4 KiB chunks and posts each running total to
 * the UI. Failures set errorMessage instead of throwing. At the end it posts the install step if
 * the copy finished and the open-URL step otherwise, except after a cancel, which returns early
 * and posts neither.
 */
package com.jd.im.seller.utils;

import android.text.TextUtils;

import com.jd.im.seller.activity.BaseActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;

class DownloadTask implements Runnable {
    final ApkDownloader downloader;

    DownloadTask(ApkDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        String apkPath = CacheDirUtils.getCacheDirPath() + "/ExampleSellerIM.apk";
        HttpURLConnection connection = null;
        // Attached here so that any later dismissal, including one from the final runnables, marks
        // the download cancelled and fires the callback.
        ApkDownloader.progressDialog.setOnDismissListener(new DownloadDismissListener(this));
        // Cleared because the field is static and would otherwise carry over a previous run's
        // message.
        ApkDownloader.errorMessage = "";
        try {
            connection = ApkDownloader.openConnection(downloader.url);
            int status = connection.getResponseCode();
            // Only codes 200 through 206 count as success. Any other code records the status and
            // ends with the open-URL step.
            if (status >= 200 && status <= 206) {
                InputStream input = connection.getInputStream();
                long total = connection.getContentLength();
                BufferedInputStream br;
                br = new BufferedInputStream(input);
                if (br != null) {
                    // An unknown length (-1) or a zero length skips writing, so finished stays
                    // false and the open-URL route is taken. This check also keeps
                    // UpdateProgressRunnable from dividing by zero.
                    if (total > 0) {
                        File apk = new File(apkPath);
                        if (apk.exists()) {
                            apk.delete();
                        }
                        try {
                            apk.createNewFile();
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(apk);
                                if (fos != null) {
                                    long current = 0;
                                    int length = 0;
                                    byte[] buffer = new byte[4 * 1024];
                                    try {
                                        while ((length = br.read(buffer)) != -1) {
                                            // Checked after each read, so a cancel takes effect
                                            // within one chunk. Returning here skips both final
                                            // runnables, while finally still disconnects.
                                            if (downloader.cancelled) {
                                                // 取消下载时既不安装也不打开下载地址
                                                fos.flush();
                                                fos.close();
                                                return;
                                            }
                                            current += length;
                                            fos.write(buffer, 0, length);
                                            BaseActivity.postToHandler(new UpdateProgressRunnable(this, current, total));
                                        }
                                        // Set only when the stream reached end-of-file without a
                                        // cancel. An IOException during reading leaves it false.
                                        if (downloader.cancelled == false) {
                                            downloader.finished = true;
                                        }
                                    } catch (IOException e) {
                                        ApkDownloader.errorMessage = "网络读取异常\n\n异常信息如下：\n" + e.toString();
                                    }
                                    fos.flush();
                                    fos.close();
                                }
                            } catch (FileNotFoundException e) {
                                ApkDownloader.errorMessage = "写入文件[" + apkPath + "]失败\n\n异常信息如下：\n" + e.toString();
                            }
                        } catch (IOException e) {
                            ApkDownloader.errorMessage = "文件[" + apkPath + "]创建失败\n\n异常信息如下：\n" + e.toString();
                        }
                    }
                }
            } else {
                ApkDownloader.errorMessage = "服务端返回异常,返回码：" + status;
            }
        } catch (Exception e) {
            // ConnectException is a subclass of SocketException, so it must be tested before the
            // generic SocketException branch.
            if (e instanceof ConnectException) {
                ApkDownloader.errorMessage = "连接服务器失败";
            } else if (e instanceof SocketTimeoutException) {
                ApkDownloader.errorMessage = "连接服务器超时";
            } else if (e instanceof SocketException) {
                // Socket errors are told apart only by substrings of their message, tested in this
                // order. A null or empty message gives the unknown-2 text.
                String msg = e.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    if (msg.contains("refused")) {
                        ApkDownloader.errorMessage = "连接服务器被拒绝";
                    } else if (msg.contains("close")) {
                        ApkDownloader.errorMessage = "连接被关闭";
                    } else if (msg.contains("reset")) {
                        ApkDownloader.errorMessage = "数据读写出错";
                    } else if (msg.contains("pipe")) {
                        ApkDownloader.errorMessage = "网络异常";
                    } else {
                        ApkDownloader.errorMessage = "连接服务器异常";
                    }
                } else {
                    ApkDownloader.errorMessage = "未知错误 2";
                }
            } else {
                ApkDownloader.errorMessage = "未知错误 1 ";
            }
            Logger.error(ApkDownloader.TAG, "Exception url ->" + this.downloader.url, e);
            // The exception text is appended after the short message, so the failure toast shows
            // both.
            ApkDownloader.errorMessage += "\n\n异常信息如下：\n" + e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached on success and after recorded failures, but not after the cancel return.
        if (downloader.finished) {
            BaseActivity.postToHandler(new InstallApkRunnable(this, apkPath));
        } else {
            BaseActivity.postToHandler(new OpenUrlRunnable(this));
        }
    }

}
