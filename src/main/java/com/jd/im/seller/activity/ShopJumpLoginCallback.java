/*
 * Handles the reply to a login token request for BaseForShopJumpActivity. The progress dialog is
 * dismissed for every message. A successful LoginTokenRequest delivered with what 1 opens
 * WebViewActivity on a login URL that carries the token and return URL. A failed request shows its
 * error message in a short toast.
 */
package com.jd.im.seller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.widget.Toast;

import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.http.LoginTokenRequest;
import com.jd.im.seller.http.ResponseListener;

class ShopJumpLoginCallback implements ResponseListener{
	final BaseForShopJumpActivity activity;

	ShopJumpLoginCallback(BaseForShopJumpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMessage(Message msg) {
		activity.dismissDialog();

		// A message with another what, a null obj or a different type only closes the dialog.
		if (msg.what == 1 && msg.obj != null
				&& msg.obj instanceof LoginTokenRequest) {

			LoginTokenRequest req = (LoginTokenRequest) msg.obj;
			if (req.isSuccessful()) {

				if (ChatConfig.debugMode) {
				}

				// 组装参数。
				StringBuffer buf = new StringBuffer();
				// The token and returnUrl go into the query string encoded, over https, and the
				// result opens in WebViewActivity; failures show only the error message.
				buf.append("https://passport.example/uc/nplogin")
						.append("?t=").append(Uri.encode(req.token))
						.append("&ReturnUrl=").append(Uri.encode(activity.returnUrl));

				// The assembled address is passed to WebViewActivity under the "url" extra.
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("url", buf.toString());
				activity.startActivity(intent);
			} else {
				Toast.makeText(activity, req.errorMessage,
						Toast.LENGTH_SHORT).show();
			}

		}
	}
	
}
