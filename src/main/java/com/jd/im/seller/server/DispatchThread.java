/*
 * Runs as the consumer loop for SocketManager.pendingMessages. An empty string is never
 * dispatched; it only makes the loop recheck running, so a stop takes effect without waiting out
 * the 20-second poll. Any exception ends the loop, and apart from a NullPointerException the queue
 * is then cleared before the thread exits.
 */
package com.jd.im.seller.server;

import com.jd.im.seller.utils.Logger;

import java.util.concurrent.TimeUnit;

/**
 * Takes received messages from manager.pendingMessages. For each one it sends a confirm message
 * and calls dispatchReceivedMessage.
 */
public class DispatchThread extends Thread {
    
    private static final String TAG = DispatchThread.class.getSimpleName();
    /**
     * volatile so that setRunning from another thread is seen here; the loop checks it only after
     * each poll returns, so a stop can wait up to 20 seconds unless a message arrives.
     */
    volatile private boolean running;
    private String pin;
    
    SocketManager manager;
    
    public DispatchThread(SocketManager socketManager) {
        super();
        this.manager = socketManager;
        Logger.debug(TAG, "DispatchMessageThread, DispatchMessageThread id:" + Thread.currentThread().getId());
        this.running = true;
        // pin is read from getPin once, at construction.
        this.pin = socketManager.getPin();
    }
    
    public void setRunning(boolean b) {
        this.running = b;
    }
    
    @Override
    public void run() {
        try {
            Logger.debug(TAG, "SocketManagerThread, DispatchThread id:" + Thread.currentThread().getId());
            while (running) {
                // poll returns null after 20 seconds with nothing queued, which only logs a
                // timeout and loops again.
                String message = (String) manager.pendingMessages
                        .poll(20L, TimeUnit.SECONDS);
                if ("".equals(message)) {
                    if (!running) {
                        Logger.info(TAG, "DispatchThread ready to stop.......");
                        break;
                    }
                } else {
                    if (message != null) {
                        // The confirm goes out before dispatch, so the server is acknowledged even
                        // if dispatchReceivedMessage then throws and ends this thread.
                        manager.sendMessage(MessageFactory.createConfirmMessage(pin, message));
                        manager.dispatchReceivedMessage(message);
                        Logger.info(TAG, "派发了一条消息:message" + message);
                    } else {
                        Logger.info(TAG, "从接收消息队列中获取消息超时");
                    }
                }
            }
        } catch (InterruptedException e) {
            running = false;
            e.printStackTrace();
        } catch (NullPointerException e) {
            running = false;
            Logger.info(TAG, "DispatchThread NullPointerException: " + e);
            return;
        } catch (Exception e) {
            running = false;
            Logger.info(TAG, "DispatchThread Exception: " + e);
        }
        // Messages still queued but not yet dispatched are dropped when the thread stops; the
        // inner catch keeps a failure here from escaping run.
        try {
            manager.pendingMessages.clear();
        } catch (Exception e) {
            Logger.info(TAG, "DispatchThread Exception: " + e);
        }
        Logger.info(TAG, "DispatchThread 停止.......");
    }
}
