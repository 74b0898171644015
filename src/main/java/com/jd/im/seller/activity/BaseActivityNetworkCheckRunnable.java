/*
 * Deferred network check for BaseActivity: when run, it logs the status held by the shared
 * NetworkStatusManager singleton and then sets that status to -200.
 */
package com.jd.im.seller.activity;

import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.NetworkStatusManager;

class BaseActivityNetworkCheckRunnable implements Runnable {

	final BaseActivity activity;
	BaseActivityNetworkCheckRunnable(BaseActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {


		Logger.info(
				activity.TAG,
				"checkNetworkStatu,延迟处理, networkStatu:"
						+ NetworkStatusManager.getInstance().getNetworkStatus());
		// The log above runs first, so it records the value this call overwrites.
		NetworkStatusManager.getInstance().setNetworkStatus(-200);

	}

}
