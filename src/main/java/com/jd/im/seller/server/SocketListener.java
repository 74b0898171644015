package com.jd.im.seller.server;

import com.jd.im.seller.model.BaseMessage;

/**
 * Receives socket events. SocketReceiveThread calls onException on read or close failures and
 * calls onDisconnect, passing its clientId, when it closes the socket.
 */
public interface SocketListener {
    /**
     * 建立连接
     * 
     * @param host
     *            服务器地址
     */
    public void onConnect(String host);
    
    /**
     * 通讯异常
     * 
     * @param host
     *            服务器地址
     * @param e
     *            通信异常
     */
    public void onException(String host, Throwable e);
    
    /**
     * @param host
     *            服务器地址
     */
    public void onResponse(String host, BaseMessage message, int priorityLevel);
    
    public void onDisconnect(String errorDesc);
    
    /**
     * @param message
     *            接收到的消息
     */
    public void onMessageReceived(String message);
    
}
