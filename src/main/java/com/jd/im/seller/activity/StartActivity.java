/*
 * onCreate only schedules message 1 on a StartActivityHandler built with this activity. The
 * handler does the rest once START_DELAY_MS has passed.
 */
package com.jd.im.seller.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.jd.im.seller.utils.Logger;

/**
 * Launcher: after a short pause, message 1 of its handler opens the login screen and finishes
 * this activity.
 */
public class StartActivity extends Activity {
	String TAG = StartActivity.class.getSimpleName();

	/** Pause before the login screen opens, in ms. */
	private static final long START_DELAY_MS = 1000;

	private Handler handler = new StartActivityHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate()");
		// Nothing here removes the message, so it is still handled after 1000 ms even if the
		// activity closes earlier.
		handler.sendEmptyMessageDelayed(1, START_DELAY_MS);
	}
}
