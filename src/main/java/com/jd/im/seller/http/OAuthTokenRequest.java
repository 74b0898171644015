/*
 * Requests an OAuth access token with the password grant, building the whole query URL in the
 * constructor and sending it with gbk encoding. The parsed access token goes into one static
 * field, so every instance and the static hasToken check share the latest result. loadToken and
 * saveToken keep a per-user token in SettingsStore under "jos_token_" plus the username, encrypted
 * through the toolkit on save and decrypted on load. Success needs transport resultCode 0, reply
 * code 0 and a non-empty accessToken.
 */
package com.jd.im.seller.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.utils.Md5Utils;
import com.jd.im.seller.utils.JDToolkit;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.SettingsStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthTokenRequest extends HttpRequestTask {

    /**
     * Read once when the class loads and shared by every request; both go into the URL as
     * client_id and client_secret.
     */
    public static final String josAppKey = JDToolkit.getJosAppKey();
    public static final String josAppSecret = JDToolkit.getJosAppSecreatKey();

    public int    responseCode;
    public long   expiresIn;
    public String scope;
    public String serverTime;
    public String userNick;

    public String username;
    public String password;

    @SuppressLint("DefaultLocale")
    public OAuthTokenRequest(String username, String password) {
        this.username = username;
        this.password = password;
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(this.password)) {
            // An empty username or password is rejected before any URL is built, so the
            // constructor never produces a request without credentials.
            throw new NullPointerException();
        }

        // 密码加密
        String encodedPassword = Md5Utils.digest(Md5Utils.digest(this.password)).toLowerCase();

        // 构建 get url 请求地址。
        StringBuffer sb = new StringBuffer();
        // The password is never sent as entered: it is run through Md5Utils.digest twice and
        // lower-cased before it is appended below.
        sb.append("https://auth.shop.example/oauth/token?").append("grant_type=password");
        sb.append("&client_id=").append(josAppKey);
        sb.append("&username=");
        // If gbk is not supported the username is left out of the URL and the failure is only
        // logged, so the request still goes out.
        try {
            // 用户名按gbk编码
            sb.append(URLEncoder.encode(this.username, "gbk"));
        } catch (UnsupportedEncodingException e) {
            Logger.error(tag, "获取JOS权限异常:" + e.toString());
        }
        sb.append("&password=").append(encodedPassword);
        sb.append("&scope=read");
        sb.append("&client_secret=").append(josAppSecret);

        url = sb.toString();
        // 请求使用gbk编码
        charset = "gbk";
    }

    /**
     * Returns null for an empty username or a missing stored value; otherwise it returns whatever
     * decryptString gives for the stored text.
     */
    public static String loadToken(Context ctx, String username) {
        String token = null;
        String key = "jos_token_" + username;
        if (!TextUtils.isEmpty(username)) {
            SettingsStore st = new SettingsStore(ctx, ChatConfig.appKey);
            token = st.getString(key);
            if (!TextUtils.isEmpty(token)) {
                token = JDToolkit.decryptString(token);
            } else {
                token = null;
            }
        }
        return token;
    }

    /**
     * An empty token removes the stored entry and still returns true; false comes back only when
     * encryptString yields an empty result, and then nothing is written.
     */
    public static boolean saveToken(Context ctx, String username, String token) {
        boolean succ = true;
        String key = "jos_token_" + username;
        if (TextUtils.isEmpty(token)) {
            SettingsStore st = new SettingsStore(ctx, ChatConfig.appKey);
            st.remove(key);
        } else {
            token = JDToolkit.encryptString(token);
            if (!TextUtils.isEmpty(token)) {
                SettingsStore st = new SettingsStore(ctx, ChatConfig.appKey);
                st.putString(key, token);
            } else {
                succ = false;
            }
        }
        return succ;
    }

    /**
     * Static, so one successful response here is seen by every OAuthTokenRequest and by later
     * hasToken calls until clearToken or another response replaces it.
     */
    public static String accessToken = null;
    public static boolean hasToken() {
        return !TextUtils.isEmpty(accessToken);
    }

    @Override
    public void onResponse(String body) throws JSONException {
        Logger.info(tag, "parse()");
        JSONObject json;
        if (!TextUtils.isEmpty(body)) {
            try {
                json = new JSONObject(body);
                // Keys are read in this order, and a JSONException on any of them jumps to the
                // error path, keeping the values that were already assigned, including
                // accessToken.
                accessToken = json.getString("access_token");
                responseCode = json.getInt("code");
                expiresIn = json.getLong("expires_in");
                scope = json.getString("scope");
                serverTime = json.getString("time");
                userNick = json.getString("user_nick");
            } catch (JSONException e) {
                // 解析失败时读取错误描述和返回码
                json = new JSONObject(body);
                // On the error path only error_description and code are tried; a failure here is
                // swallowed, and a body that is not JSON at all throws out of onResponse when it
                // is parsed again above.
                try {
                    errorMessage = json.getString("error_description");
                    responseCode = json.getInt("code");
                } catch (Exception ignored){
                }
            }
        } else {
            // An empty body wipes the shared token and sets responseCode to -1, so isSuccessful
            // fails.
            clearToken();
        }
    }

    @Override
    public boolean isSuccessful() {
        // All three checks are needed: the transport result, the code in the reply and a non-empty
        // shared token.
        return (resultCode == 0) && (responseCode == 0) && !TextUtils.isEmpty(accessToken);
    }

    // 清除认证信息
    public void clearToken() {
        // Resets the shared static token for every instance, not just this request.
        accessToken = null;
        responseCode = -1;
    }
}
