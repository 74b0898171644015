/*
 * Click listener that finishes WebViewActivity, closing the web page screen.
 */
package com.jd.im.seller.activity;

import android.view.View;

class WebViewCloseListener implements View.OnClickListener{
	final WebViewActivity activity;

	WebViewCloseListener(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
	
}
