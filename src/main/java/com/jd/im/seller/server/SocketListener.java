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
     * @param sid
     *            会话ID
     */
    public void onConnect(String sid);
    
    /**
     * 通讯异常
     * 
     * @param sid
     *            会话ID
     * @param e
     *            通信异常
     */
    public void onException(String sid, Throwable e);
    
    /**
     * @param sid
     *            会话ID
     */
    public void onResponse(String sid, BaseMessage message, int priorityLevel);
    
    public void onDisconnect(String sid);
    
    /**
     * Called once the socket is connected and its threads are running.
     *
     * @param sid
     *            会话ID
     */
    public void onSocketReady(String sid);
    
}
