/*
 * Web client for WebViewActivity that makes the title bar's right button a load indicator and
 * filters navigation. Page start disables the button and spins it. Page finish stops the spin,
 * re-enables the button and lets network images load. Links open outside the app, or load in place
 * when they start with the activity's url or baseUrl.
 */
package com.jd.im.seller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jd.im.seller.R;

class WebViewPageClient extends WebViewClient{
	final WebViewActivity activity;

	WebViewPageClient(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Allows network images again once the page has finished loading.
		activity.webSettings.setBlockNetworkImage(false);

		super.onPageFinished(view, url);
		activity.animation.cancel();
		activity.rightButton
				.setImageResource(R.drawable.titlebar_right_btn_msgcenter_seletor);
		activity.rightButton.setClickable(true);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The rotation is built once and reused: one full turn per 1000 ms around the button's
		// centre, repeating without end.
		if (activity.animation == null) {
			activity.animation = new RotateAnimation(0f, 360f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			activity.animation.setDuration(1000);
			activity.animation.setInterpolator(new LinearInterpolator());
			activity.animation.setRepeatMode(Animation.INFINITE);
			activity.animation.setRepeatCount(Animation.INFINITE);

			activity.rightButton.setAnimation(activity.animation);
		}
		activity.rightButton
				.setImageResource(R.drawable.titlebar_right_btn_platform_seletor);
		activity.rightButton.setClickable(false);
		activity.animation.startNow();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!TextUtils.isEmpty(url)) {
			// Unless both url and baseUrl are set, every non-empty link goes to the system's
			// ACTION_VIEW handler instead of this WebView.
			if (TextUtils.isEmpty(activity.url) || TextUtils.isEmpty(activity.baseUrl)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				activity.startActivity(intent);
			} else {
				if (url.startsWith(activity.url) || url.startsWith(activity.baseUrl)) {
					activity.webView.loadUrl(url);
				}
			}
		}

		// Returning true stops the WebView from following the link itself. Only the explicit
		// loadUrl above loads a page, so a link matching neither prefix is not opened.
		return true;
	}

}
