/*
 * Runs the in-app update check and ties its helper classes together. checkUpgrade resets silent
 * mode and hands UpdateCheckTask to a fresh executor. checkUpdateInBackground then builds the
 * check URL from the installed version name and the session sid, and passes the reply to
 * UpdateResponseHandler, which turns it into dialogs through UpdateActionRunnable. Dialog buttons
 * call downloadApk, and DownloadCompleteCallback reports back through notifyUpdateFailed or
 * notifyNoUpdate, both posted via BaseActivity.postToHandler.
 */
package com.jd.im.seller.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.jd.im.seller.SessionManager;
import com.jd.im.seller.activity.BaseActivity;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.entity.ExtraEntity;

import java.util.concurrent.Executors;

public class AppUpdater {

    final static String TAG = AppUpdater.class.getSimpleName();

    /**
     * Set to true when the user starts a download from the tip dialog, and cleared by
     * UpdateDismissListener when that dialog goes away.
     */
    static boolean downloading = false;

    private static Dialog updateDialog;

    /**
     * 静默模式下安静的检查更新...
     */
    static boolean silentMode = false;

    private static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * 检查更新..
     */
    public static void checkUpgrade(final Activity activity, final UpdateResultCallback callback) {
        // silentMode is static, so a value left by an earlier setSilentMode(true) would otherwise
        // silence this check too.
        AppUpdater.silentMode = false; // 重置模式...
        // Each call gets its own executor thread, which UpdateCheckTask needs because it prepares
        // a Looper on the thread it runs on.
        Executors.newSingleThreadExecutor().execute(new UpdateCheckTask(activity, callback));
    }

    /**
     * 通知 无更新...
     */
    public static void notifyNoUpdate(final UpdateResultCallback callback) {
        BaseActivity.postToHandler(new NoUpdateRunnable(callback));
    }

    /**
     * 设置更新模式...
     */
    public static synchronized void setSilentMode(boolean silent) {
        silentMode = silent;
        // Turning silent mode on also dismisses and forgets any dialog held in updateDialog;
        // turning it off only clears the flag.
        if (silent) {
            if (updateDialog != null) {
                updateDialog.dismiss();
                updateDialog = null;
            }
        }
    }

    /**
     * 显示更新的dialog
     */
    static void showUpdateDialog(Activity activity, ExtraEntity extraEntity, UpdateResultCallback callback) {
        final Dialog dialog = DialogUtils.showUpdateTipDialog(activity, extraEntity.hint, new DownloadClickListener(activity, extraEntity, callback));

        // The tip dialog cannot be closed by touching outside it, and its dismissal clears the
        // downloading flag.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new UpdateDismissListener());
    }

    /**
     * 下载Apk..
     */
    static void downloadApk(Activity activity, String url, final UpdateResultCallback callback, boolean forceUpdate) {

        final ApkDownloader apkDownloader = new ApkDownloader(activity);
        apkDownloader.setUrl(url);

        // forceUpdate only decides whether DownloadCompleteCallback sends a no-update result after
        // the download ends.
        apkDownloader.download(new DownloadCompleteCallback(forceUpdate, callback));
    }

    // 更新失败...
    static void notifyUpdateFailed(UpdateResultCallback callback) {
        BaseActivity.postToHandler(new UpdateFailedRunnable(callback));
    }

    static void checkUpdateInBackground(final Activity activity, UpdateResultCallback callback) {

        try {
            final String versionName = getVersionName(activity);

            // 更新地址..
            String upgradeCheckUrl;

            if (ChatConfig.debugMode) {
                upgradeCheckUrl = "https://chat.seller.example/clientApi/checkVersion.action"
                        + "?pin=" + SessionManager.getInstance().getSid()
                        + "&version=" + versionName + "&clientType=APK";
            } else {
                upgradeCheckUrl = "https://chat.seller.example/clientApi/checkVersion.action"
                        + "?pin=" + SessionManager.getInstance().getSid()
                        + "&version=" + versionName + "&clientType=APK";
            }

            Logger.info(TAG, "checkUpgradeInBackgroud, version: " + versionName);

            HttpUtils.getInThread(upgradeCheckUrl, "GBK", null, new UpdateResponseHandler(
                    activity, callback
            ));


            // In silent mode the caller gets a no-update result as soon as the request has been
            // handed to HttpUtils, apart from whatever UpdateResponseHandler later does with the
            // reply.
            if (AppUpdater.silentMode) {
                notifyNoUpdate(callback);
            }
        } catch (Exception e) {
            Logger.error(TAG, "检查更新失败..", e);
            notifyNoUpdate(callback);
        }
    }

}
