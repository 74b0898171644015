/*
 * Fires when no heartbeat has rescheduled it in time, and stops its SocketReceiveThread by
 * clearing running and interrupting it.
 */
package com.jd.im.seller.server;

import com.jd.im.seller.utils.Logger;

import java.util.TimerTask;

/**
 * Socket心跳超时任务
 */
class HeartbeatTimeoutTask extends TimerTask {
    final SocketReceiveThread owner;

    HeartbeatTimeoutTask(SocketReceiveThread receiver) {
        super();
        this.owner = receiver;
    }

    @Override
    public void run() {
        Logger.debug(SocketReceiveThread.TAG, "未收到心跳信息，将断开连接   Task=" + this);
        owner.running = false;
        owner.interrupt();
    }

    /**
     * Overridden only to log; resetHeartbeatTimer calls it when a heartbeat arrives before the
     * timeout.
     */
    @Override
    public boolean cancel() {
        Logger.debug(SocketReceiveThread.TAG, "在1分钟内已经收到了心跳消息,上次的任务被取消 Task="
            + this);
        return super.cancel();
    }

}
