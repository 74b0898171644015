/*
 * Runs the update check on an executor thread that first gets its own Looper.
 */
package com.jd.im.seller.utils;

import android.app.Activity;
import android.os.Looper;

class UpdateCheckTask implements Runnable {

    private final Activity activity;

    private final UpdateResultCallback callback;

    UpdateCheckTask(Activity activity, UpdateResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        Looper.prepare();

        AppUpdater.checkUpdateInBackground(activity, callback);

        // loop() does not return until the looper quits, keeping the thread alive for handlers
        // created during the check.
        Looper.loop();
    }
}
