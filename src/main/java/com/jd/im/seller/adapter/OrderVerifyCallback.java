/*
 * Handles the token request's result. The loading dialog is closed for every message, and only a
 * what of 1 carrying a LoginTokenRequest goes further. On success it opens WebViewActivity with a
 * login address that holds the token and returns to the order page for owner.orderId; on failure
 * it shows a toast.
 */
package com.jd.im.seller.adapter;

import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import com.jd.im.seller.activity.WebViewActivity;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.http.LoginTokenRequest;
import com.jd.im.seller.http.ResponseListener;

/**
 * 订单查看身份验证回调。
 */
class OrderVerifyCallback implements ResponseListener {

	final OrderListAdapter owner;
	
	OrderVerifyCallback(OrderListAdapter owner){
		this.owner = owner;
	}
	
    @Override
    public void onMessage(Message msg) {
    	owner.dismissLoading();
    	
        if(msg.what == 1){
            if (msg.obj != null && msg.obj instanceof LoginTokenRequest) {
                
                LoginTokenRequest result = (LoginTokenRequest) msg.obj;
                
                if (result.isSuccessful()) {
                    
                    if (ChatConfig.debugMode) {

                    }
                    // orderId is read when the reply arrives, so it has to be set before the
                    // request starts and left unchanged while the request runs.
                    StringBuffer url = new StringBuffer();
                    url.append("https://passport.example/uc/nplogin").append("?t=").append(result.token)
                            .append("&ReturnUrl=")
                            .append(owner.orderUrl)
                            .append(owner.orderId);
                    
                    Intent intent = new Intent(owner.activity, WebViewActivity.class);
                    intent.putExtra("url", url.toString());
                    
                    owner.activity.startActivity(intent);
                } else{
                	// A null token gets a fixed try-again message; otherwise the request's own
                	// errorMessage is shown.
                	if(result.token == null){
                        Toast.makeText(owner.activity, "服务器验证不通过,请稍候再试...", Toast.LENGTH_SHORT).show();
                	}else{
                        Toast.makeText(owner.activity, result.errorMessage, Toast.LENGTH_SHORT).show();
                	}
                }
            }
        }
    }

}
