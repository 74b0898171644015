/*
 * A Runnable that shows a short toast with the given text when run. It has to run on a thread with
 * a Looper, which the main thread has.
 */
package com.jd.im.seller.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast; posted to the UI thread by callers on a background worker.
 */
public class ToastRunnable implements Runnable {
    final Context context;
    final String text;

    public ToastRunnable(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public void run() {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
