/*
 * Fetches a login token by POSTing clientPin and clientsid, then copies token, clientPin,
 * loginToken and userIp from the JSON reply into public fields. The call counts as successful only
 * when the transport resultCode is 0 and a non-empty token was parsed.
 */
package com.jd.im.seller.http;

import android.text.TextUtils;

import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTokenRequest extends HttpRequestTask {

    public String clientPin;
    public String clientSid;
    public String loginToken;
    public String token;
    public String userIp;

    public LoginTokenRequest() {
        method = "POST";
        if (ChatConfig.debugMode) {
            url = "https://chat.shop.example/token/getLoginToken.action?";
        } else {
            url = "https://chat.shop.example/token/getLoginToken.action?";
        }
    }

    @Override
    public void onResponse(String body) {
        Logger.info(tag, "parse()");
        if (TextUtils.isEmpty(body)) {
            errorMessage = "用户访问权限获取失败，请稍候重试";
            return;
        }

        JSONObject json;
        try {
            json = new JSONObject(body);
            token      = json.getString("token");
            clientPin  = json.getString("clientPin");
            loginToken = json.getString("loginToken");
            userIp     = json.getString("userIp");
        } catch (JSONException e) {
            // Clearing token here makes isSuccessful return false even when the token key was read
            // before a later key failed.
            token = null;
            errorMessage = "用户访问权限获取失败，请稍候重试";
        }
    }

    @Override
    public void prepareParams() {
        addParam("clientPin", clientPin);
        addParam("clientsid", clientSid);
    }

    @Override
    public boolean isSuccessful() {
        // An empty body also fails here, because onResponse returns before token is ever set.
        return (resultCode == 0) && !TextUtils.isEmpty(token);
    }
}
