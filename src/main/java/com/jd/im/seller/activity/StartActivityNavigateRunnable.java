/*
 * Opens LoginActivity and then finishes StartActivity, removing the start screen from the back
 * stack.
 */
package com.jd.im.seller.activity;

import android.content.Intent;

class StartActivityNavigateRunnable implements Runnable {
	final StartActivity activity;

	StartActivityNavigateRunnable(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);

		activity.finish();
	}

}
