package com.jd.im.seller.utils;

import android.app.Activity;
import android.widget.Toast;

class UpdateFailureRunnable implements Runnable {
    final Activity activity;
    final Throwable error;

    UpdateFailureRunnable(Activity activity, Throwable error) {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public void run() {
        Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
    }
}
