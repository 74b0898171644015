/*
 * Runs on the UI thread with the parsed update reply and chooses what the user sees. errorCode
 * holds the reply's isObsolete value and retryCount its code value. UpdateResponseHandler posts
 * this only when both are non-null, which the switches need because they unbox them. Paths that
 * show a dialog leave the result to its listeners, and paths that neither show a dialog nor notify
 * leave the callback uncalled.
 */
package com.jd.im.seller.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.jd.im.seller.R;
import com.jd.im.seller.entity.ExtraEntity;

class UpdateActionRunnable implements Runnable {

    private final ExtraEntity info;

    private final Activity activity;

    private final UpdateResultCallback callback;

    // 父容器
    final UpdateResponseHandler responseHandler;

    UpdateActionRunnable(UpdateResponseHandler responseHandler, ExtraEntity info, Activity activity, UpdateResultCallback callback) {
        this.responseHandler = responseHandler;
        this.info = info;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (info.errorCode) {
            case 2:
                // Value 2 with a url opens a dialog that can be cancelled; with an empty url
                // nothing happens.
                if (!TextUtils.isEmpty(info.errorMessage)) {
                    String message = TextUtils.isEmpty(info.hint) ? "发现新的版本" : info.hint;

                    DialogUtils.showUpdateTipDialogWithCancel(activity, message,
                            new ForceUpdateClickListener(this, activity, info, callback));
                }
                break;
            case 1:
                switch (info.retryCount) {
                    case 403:
                        // Only code 403 with a url leads anywhere: silent mode answers no update
                        // at once, otherwise a choice dialog offers updating now or later.
                        if (!TextUtils.isEmpty(info.errorMessage)) {
                            // 静默模式
                            if (AppUpdater.silentMode) {
                                AppUpdater.notifyNoUpdate(callback);
                            } else {
                                try {
                                    // If the activity can no longer show the dialog, the exception
                                    // is logged and treated as no update.
                                    DialogUtils.showChoiceDialog(
                                            activity,
                                            activity.getString(R.string.update_tip),
                                            TextUtils.isEmpty(info.hint) ? "发现新的版本" : info.hint,
                                            "立即更新",
                                            new UpdateNowClickListener(this, activity, info, callback),
                                            "稍候再说",
                                            new UpdateLaterClickListener(this),
                                            new UpdateCancelListener(this),
                                            new UpdateBackKeyListener(this)
                                    );
                                } catch (Exception e) {
                                    Logger.error(AppUpdater.TAG, "Activity 可能不在运行", e);
                                    AppUpdater.notifyNoUpdate(callback);
                                }
                            }
                        }
                        break;
                    default:
                        // Any other code means no update.
                        AppUpdater.notifyNoUpdate(callback);
                        break;
                }
                break;
            case 0:
                if (!TextUtils.isEmpty(info.errorMessage)) {
                    // Value 0 with a url uses AppUpdater's tip dialog, whose button starts a
                    // forced download.
                    AppUpdater.showUpdateDialog(activity, info, callback);
                }
                break;
            // Value 3 ends here without a result.
            case 3:
                break;
            default:
                AppUpdater.notifyNoUpdate(callback);
                break;
        }
    }
}
