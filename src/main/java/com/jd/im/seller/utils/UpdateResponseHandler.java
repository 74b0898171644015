/*
 * Parses the update-check reply into an ExtraEntity and moves it to the UI thread. Reply fields
 * are stored as follows: code in retryCount, info in hint, isObsolete in errorCode and url in
 * errorMessage.
 */
package com.jd.im.seller.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.jd.im.seller.entity.ExtraEntity;
import com.jd.im.seller.json.JsonObjectProxy;

class UpdateResponseHandler implements HttpCallback {

    private final Activity activity;

    private final UpdateResultCallback callback;

    UpdateResponseHandler(Activity activity, UpdateResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        Logger.debug(AppUpdater.TAG, "update info result==" + response);
        // An empty reply produces no result at all.
        if (!TextUtils.isEmpty(response)) {

            JsonObjectProxy result = new JsonObjectProxy(response);

            final ExtraEntity extraEntity = new ExtraEntity();

            extraEntity.retryCount = result.getIntOrNull("code");
            extraEntity.hint = result.getStringOrNull("info");


            extraEntity.errorCode = result.getIntOrNull("isObsolete");
            extraEntity.errorMessage = result.getStringOrNull("url");

            Logger.error(AppUpdater.TAG, "APK URL : " + extraEntity.errorMessage);


            // A reply lacking code or isObsolete is treated as no update, so UpdateActionRunnable
            // never unboxes a null.
            if (extraEntity.retryCount == null || extraEntity.errorCode == null) {
                AppUpdater.notifyNoUpdate(callback);
            } else {
                activity.runOnUiThread(new UpdateActionRunnable(this, extraEntity, activity, callback));
            }

        }
    }

    /**
     * A failed request shows the error text as a toast and sends no result to the callback.
     */
    @Override
    public void onFailure(Throwable error) {
        // Called on the background worker, which has no Looper: the toast is shown on the UI thread.
        activity.runOnUiThread(new ToastRunnable(activity, error.toString()));
    }

}
