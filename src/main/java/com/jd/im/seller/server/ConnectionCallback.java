package com.jd.im.seller.server;

/**
 * Reports the outcome of an asynchronous connection attempt.
 */
public interface ConnectionCallback {
    /**
     * 连接成功
     */
    public void onConnected(String host, String sessionId, String clientId, String ip, int port);
    
    /**
     * 异步连接失败
     */
    public void onConnectFailed(String host, Throwable e);
}
