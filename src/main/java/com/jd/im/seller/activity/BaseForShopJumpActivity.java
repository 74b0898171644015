/*
 * Base for shop-jump screens. onCreate attaches a ShopJumpLoginCallback to the token request and
 * captures the session's current user for subclasses. dismissDialog closes the dialog field and
 * does nothing while that field is null.
 */
package com.jd.im.seller.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.jd.im.seller.SessionManager;
import com.jd.im.seller.entity.UserEntity;
import com.jd.im.seller.http.LoginTokenRequest;

/**
 * 店铺跳转页面基类
 */

public class BaseForShopJumpActivity extends Activity {
    protected String shopName;
    protected String returnUrl;
    LoginTokenRequest tokenRequest = new LoginTokenRequest();
    private Dialog dialog = null;

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    UserEntity chatUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tokenRequest.setListener(new ShopJumpLoginCallback(this));
        chatUser = SessionManager.getInstance().getCurrentUser();
    }

}
