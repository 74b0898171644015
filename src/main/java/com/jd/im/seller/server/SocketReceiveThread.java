/*
 * Reads a socket byte by byte, splits the stream into newline-terminated UTF-8 messages and queues
 * each on the SocketManager, while a space right after a newline counts as a heartbeat. Each
 * heartbeat restarts a 60-second HeartbeatTimeoutTask on a private Timer; if it fires, the task
 * clears running and interrupts this thread. When the loop ends through an IOException, listeners
 * registered with SocketManager get onException; the finally block then cancels the timer, closes
 * the socket if still open, sends onDisconnect, and closes the input stream.
 */
package com.jd.im.seller.server;

import com.jd.im.seller.error.ChainedException;
import com.jd.im.seller.utils.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocketReceiveThread extends Thread {
    public static final String TAG = SocketReceiveThread.class
            .getSimpleName();
    private Socket socket;
    private DataInputStream input;
    /**
     * volatile because HeartbeatTimeoutTask and setRunning change it from other threads; the loop
     * checks it once per byte read.
     */
    volatile boolean running;
    private String clientId;
    /**
     * The single pending timeout task; replaced on each heartbeat so at most one is scheduled
     * through resetHeartbeatTimer at a time.
     */
    private TimerTask heartbeatTask;
    
    /**
     * 用于接收Socket的字符的缓冲区
     */
    private ByteBuffer buffer = ByteBuffer.allocate(3072);
    /**
     * Runs the timeout on its own thread; run's finally block cancels it and sets it to null, so
     * resetHeartbeatTimer cannot be used after run ends.
     */
    Timer timer = new Timer();
    /**
     * Receives parsed messages; null when the two-argument constructor is used, in which case
     * messages are parsed and then dropped.
     */
    private SocketManager manager;
    
    public SocketReceiveThread(String clientId, Socket sock) throws IOException {
        super();
        this.socket = sock;
        this.clientId = clientId;
        // With a null socket, input stays null and run does nothing at all.
        if (sock != null) {
            this.input = new DataInputStream(sock.getInputStream());
        }
        this.running = true;
    }
    
    public SocketReceiveThread(String clientId, Socket socket, SocketManager manager)
            throws IOException {
        this(clientId, socket);
        this.manager = manager;
    }
    
    private TimerTask createHeartbeatTask() {
        return new HeartbeatTimeoutTask(this);
    }
    
    /**
     * 取消上次的计时任务，重新开始心跳超时计时
     * 
     * @param period
     *            超时时间(毫秒)
     */
    private void resetHeartbeatTimer(long period) {
        // 取消上次的任务
        if (heartbeatTask != null) {
            // Cancelling before scheduling keeps an earlier timeout from firing after a newer
            // heartbeat.
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
        
        // purge removes cancelled tasks from the timer queue so repeated heartbeats do not pile
        // them up.
        timer.purge();
        heartbeatTask = createHeartbeatTask();
        // A one-shot schedule: the task fires once, period ms after the latest reset, unless reset
        // again.
        timer.schedule(heartbeatTask, period);
        
        Logger.debug(TAG, "在1分钟内已经收到了心跳消息,添加新的计时任务   Task=" + heartbeatTask);
    }
    
    public void setRunning(boolean b) {
        this.running = b;
    }
    
    /**
     * 循环处理消息
     */
    @Override
    public void run() {
        if (input != null) {
            String message = null;
            byte[] array;
            // 上一个字节是否为换行符
            boolean afterNewline = false;
            byte byteRead;
            try {
                // Arming the timeout before the first read starts the 60-second countdown when the
                // thread starts, before any data arrives.
                resetHeartbeatTimer(60 * 1000);
                while (running) {
                    // readByte throws EOFException, an IOException, when the peer closes the
                    // stream, which leaves the loop through the IOException handler.
                    byteRead = input.readByte();
                    if (byteRead == (byte) '\n') {
                        afterNewline = true;
                        // capacity minus remaining equals the position, i.e. the bytes stored;
                        // e.g. after "abc" in a 3072-byte buffer remaining is 3069, so a 3-byte
                        // array is copied.
                        array = new byte[buffer.capacity() - buffer.remaining()];
                        // Sets the readable range to index 0 up to the last stored byte; the
                        // newline itself was never stored, so it is not part of the message.
                        buffer.limit(buffer.position());
                        buffer.position(0);
                        buffer.mark();
                        buffer.get(array);
                        // 注意此处只支持utf-8编码
                        message = new String(array, "utf-8");
                        Logger.info(TAG, "收到一条消息添加到MessageQueue中!");
                        if (manager != null) {
                            // 存入接收消息队列
                            manager.queueMessage(message);
                        }
                        // clear resets position and limit for the next message; a buffer enlarged
                        // earlier keeps its larger size.
                        buffer.clear();
                        continue;
                    } else if (afterNewline && byteRead == (byte) ' ') {
                        // 收到心跳返回
                        Logger.debug(TAG, "收到心跳返回===>" + System.currentTimeMillis());
                        // afterNewline stays true, so each of several spaces in a row after
                        // a newline counts as a heartbeat. A space anywhere else is stored as
                        // message data.
                        resetHeartbeatTimer(60 * 1000);
                        continue;
                    }
                    
                    // A byte that is neither a newline nor a heartbeat space is appended; a space
                    // at the very start of the stream is data, because afterNewline starts false.
                    try {
                        if (buffer.hasRemaining()) {
                            buffer.put(byteRead);
                        } else {
                            // When full, the buffer grows by 3072 bytes: e.g. a full 3072-byte
                            // buffer becomes 6144, receives all old bytes plus the new one, and
                            // continues at position 3073.
                            ByteBuffer b = ByteBuffer.allocate(buffer.capacity()
                                    + 3072);
                            
                            // array() returns the whole backing array regardless of position, and
                            // the buffer is full here, so every stored byte is copied.
                            buffer.position(0);
                            buffer.mark();
                            
                            byte[] oldBytes = buffer.array();
                            // 将原缓冲区的内容复制到新的缓冲区
                            b.put(oldBytes);
                            b.put(byteRead);
                            buffer = b;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any data byte ends a run of heartbeat spaces, so a later space is stored as
                    // data until the next newline.
                    afterNewline = false;
                }
                
            } catch (IOException e) {
                // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners can be added or
                // removed during these callbacks.
                for (SocketListener l : (CopyOnWriteArrayList<SocketListener>) SocketManager.getSocketListeners()) {
                    l.onException(clientId, new ChainedException("接收线程出现异常", e));
                }
                Logger.error(TAG, "接收线程出现异常: " + e.toString());
            } finally {
                try {
                    Logger.debug(TAG, "接收线程即将停止");
                    
                    // Cancelling stops any pending timeout and ends the timer's thread.
                    this.timer.cancel();
                    this.timer = null;
                    
                    // onDisconnect is sent only if this thread finds the socket still open; if it
                    // was already closed elsewhere, listeners hear nothing from here.
                    synchronized (socket) {
                        if (socket != null && !socket.isClosed()) {
                            Logger.debug(TAG, "由接收线程关闭Socket");
                            socket.close();
                            socket = null;
                            // 通知上层：网络断开连接
                            for (SocketListener l : (CopyOnWriteArrayList<SocketListener>) SocketManager.getSocketListeners()) {
                                Logger.debug(TAG, "Call onClose Method In Recieve Thread");
                                l.onDisconnect(clientId);
                            }
                        }
                    }
                    // Closed after the check above: closing the stream closes the socket as well.
                    if (input != null) {
                        input.close();
                        input = null;
                    }
                } catch (IOException e) {
                    for (SocketListener l : (CopyOnWriteArrayList<SocketListener>) SocketManager.getSocketListeners()) {
                        l.onException(clientId, new ChainedException("接收线程关闭SOCKET出现异常", e));
                    }
                    Logger.error(TAG, "接收线程关闭SOCKET出现异常: " + e.toString());
                }
            }
            Logger.debug(TAG, "接收线程停止。。。Thread id=" + Thread.currentThread().getId());
        }
    }
    
}
