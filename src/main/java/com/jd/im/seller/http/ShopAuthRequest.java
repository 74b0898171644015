/*
 * POSTs the token, pin and an empty authCode form to the shop-auth endpoint, then parses the JSON
 * reply into hasAuth, cooperateType and waiterType. When hasAuth is true, the known cooperateType
 * values map to cooperateCode 0, 1, 2, 5 or 10; unknown types keep the previous value, which
 * starts at -1. A missing key throws JSONException, which is swallowed and leaves every later
 * field unset.
 */
package com.jd.im.seller.http;

import android.text.TextUtils;

import com.jd.im.seller.SessionManager;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得用户状态
 */
public class ShopAuthRequest extends HttpRequestTask {
	private final String logTag = ShopAuthRequest.class.getSimpleName();
	public boolean hasAuth;
	public int cooperateCode = -1;
	public String cooperateType;
	public String waiterType;
	public String token = "FC838D44D28C6FA4C904516581385BDE2F081D0A593F54B9";
	public String pin;

	public ShopAuthRequest() {
		super();
		method = "POST";
		if (ChatConfig.debugMode) {
			url = "https://shop.chat.example/client/validateShopAuth.action?";
		} else {
			url = "https://shop.chat.example/client/validateShopAuth.action?";
		}
	}

	@Override
	public void onResponse(String response) {
		Logger.info(logTag, response);
		// The session state is set to -1 before any parsing, whatever the reply turns out to be.
		SessionManager.getInstance().state = -1;
		try {
			if (!TextUtils.isEmpty(response)) {
				JSONObject joResult = new JSONObject(response);

				hasAuth = joResult.getBoolean("hasAuth");
				cooperateType = joResult.getString("cooperateType");
				if (hasAuth) {
					if (cooperateType.equals("sop")) {
						cooperateCode = 0;
					} else if (cooperateType.equals("fbp")) {
						cooperateCode = 1;
					} else if (cooperateType.equals("lbp")) {
						cooperateCode = 2;
					} else if (cooperateType.equals("sopl")) {
						cooperateCode = 5;
					} else if (cooperateType.equals("sop_overseas")) {
						cooperateCode = 10;
					}
				}

				waiterType = joResult.getString("waiterType");

			}
		} catch (JSONException e) {
		}

		errorMessage = "用户访问权限获取失败，请稍候重试";
	}

	@Override
	public void prepareParams() {
		addParam("token", token);
		// addParam skips only empty names, so a null pin is still added as a pair.
		addParam("pin", pin);
		addParam("authCode", "");
	}

	@Override
	public boolean isSuccessful() {
		// True after any transport success, even when the reply said hasAuth is false.
		return resultCode == 0 || hasAuth;
	}


}
