/*
 * Callback that receives the finished task's result message.
 */
package com.jd.im.seller.http;

import android.os.Message;

/**
 * 网络请求回调
 */
public interface ResponseListener {
	public void onMessage(Message msg);
}
