/*
 * Handles the OAuth token reply for SlideMenuActivity. On success, the token is saved for the
 * returned username, and the platform fragment's orders are refreshed once a token is present. On
 * failure, the refresh animation stops and a toast shows the response code and error message.
 */
package com.jd.im.seller.activity;

import android.os.Message;
import android.widget.Toast;

import com.jd.im.seller.http.OAuthTokenRequest;
import com.jd.im.seller.http.ResponseListener;
import com.jd.im.seller.utils.Logger;

class SlideMenuJosCallback implements ResponseListener{
	final SlideMenuActivity activity;

	SlideMenuJosCallback(SlideMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMessage(Message msg) {

		if (msg.what == 1 && msg.obj != null
				&& msg.obj instanceof OAuthTokenRequest) {
			OAuthTokenRequest req = (OAuthTokenRequest) msg.obj;
			Logger.info(activity.TAG, "TextUtils.isEmpty(josToken),  get it");

			if (req.isSuccessful()) {
				OAuthTokenRequest.saveToken(activity, req.username,
						OAuthTokenRequest.accessToken);

				// Skips the refresh while platformFragment is null, or when no token is held after
				// saving.
				if (OAuthTokenRequest.hasToken()
						&& activity.platformFragment != null) {
					activity.platformFragment.refreshOrders();
				}
			} else {
				activity.stopRefreshAnimation();
				
				Toast.makeText(
						activity,
						"JOS权限获取失败\n错误代码： " + req.responseCode + "错误原因：\n"
								+ req.errorMessage, Toast.LENGTH_SHORT)
						.show();
			}

		}
	}
}
