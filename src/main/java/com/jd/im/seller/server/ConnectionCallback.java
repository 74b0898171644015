/*
 * Callback pair for an asynchronous connect: success hands back token, pin, password, host and
 * port; failure hands back the token and the error.
 */
package com.jd.im.seller.server;

public interface ConnectionCallback {
    /**
     * 连接成功
     */
    public void onConnected(String token, String pin, String password, String host, int port);
    
    /**
     * 异步连接失败
     */
    public void onConnectFailed(String token, Throwable e);
}
