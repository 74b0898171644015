package com.jd.im.seller.server;

import android.text.TextUtils;

import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.ServerEntity;
import com.jd.im.seller.error.FlaggedException;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.utils.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Socket管理者
 */
public class SocketManager {

	static final String LOG_TAG = SocketManager.class.getSimpleName();

	private static CopyOnWriteArrayList messageHandlers = new CopyOnWriteArrayList();

	private static CopyOnWriteArrayList socketListeners = new CopyOnWriteArrayList();

	private Socket socket;

	private DispatchThread dispatchThread;

	private SocketSendThread sendThread;

	private SocketReceiveThread receiveThread;

	private boolean connected = false;

	private boolean canceled = false;

	private boolean reconnecting = false;

	private String host;

	private int port = -1;

	private String pin;

	private String userId;

	private String password;

	private ExecutorService connectExecutor = Executors.newSingleThreadExecutor();

	private Boolean connectLock = true;

	ArrayBlockingQueue pendingMessages = new ArrayBlockingQueue(20);

	public static void addMessageHandler(ReplyCallback callback) {
		if (callback != null && !messageHandlers.contains(callback)) {
			try {
				messageHandlers.add(callback);
				Logger.debug(LOG_TAG, "注册IMessageHandler成功 : " + callback.getClass().getSimpleName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void addSocketListener(SocketListener socketListener) {
		if (socketListener != null && !socketListeners.contains(socketListener)) {
			socketListeners.add(socketListener);
			Logger.info(LOG_TAG, "注册OnSocketListener : " + socketListener.getClass().getSimpleName());
		}
	}

	public static void removeMessageHandler(ReplyCallback callback) {
		try {
			if (callback != null && messageHandlers.contains(callback)) {
				try {
					messageHandlers.remove(callback);
					Logger.debug(LOG_TAG, "注销IMessageHandler成功 : " + callback.getClass().getSimpleName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
	}

	public static void removeSocketListener(SocketListener socketListener) {
		try {
			if (socketListener != null && socketListeners.contains(socketListener)) {
				socketListeners.remove(socketListener);
				Logger.info(LOG_TAG, "注销OnSocketListener : " + socketListener.getClass().getSimpleName());
			}
		} catch (Exception e) {}
	}

	private boolean openSocket(String host, int port) throws IOException {

		try {
			Logger.debug(LOG_TAG, "正在尝试和" + host + ":" + port + "建立连接....");
			synchronized (connectLock) {
				socket = new Socket();
				for (SocketListener listner : (CopyOnWriteArrayList<SocketListener>) socketListeners) {
					listner.onConnect(userId);
				}
				socket.connect(new InetSocketAddress(host, port), 30000);
				socket.setSoTimeout(120000);
				if (socket != null) {
					if (!canceled) {
						this.host = host;
						this.port = port;
						ServiceSettings settings = ServiceSettings.getInstance();
						settings.serverHost = this.host;
						settings.serverPort = this.port;
						connected = true;
						startThreads();
						return true;
					} else {
						Logger.error(LOG_TAG, "tryToConnect(), isCanceled = true->closeSocket(), 操作异常: ");
						close();
						socket = null;
					}
				}
				return false;
			}
		} catch (Exception e) {
			Logger.error(LOG_TAG, "tryToConnect(), closeSocket(), 操作异常: ", e);
			close();
			canceled = false;
			socket = null;
			throw e;
		}
	}

	public static CopyOnWriteArrayList getSocketListeners() {
		return socketListeners;
	}

	final void reconnect() {
		canceled = false;
		try {
			openSocket(host, port);
		} catch (Exception e) {
			Logger.error(LOG_TAG, "socketReconnect()，操作异常 ", e);
			connectToNextServer();
		}
	}

	private void connectToNextServer() {
		String accountName = ServiceSettings.getInstance().userName;
		ArrayList trackList = SellerDbHelper.getInstance().getTrackInfo(accountName);
		if (trackList == null || trackList.size() == 0) {
			if (ChatConfig.debugMode) {
				trackList = ChatConfig.backupServers;
			} else {
				trackList = ChatConfig.servers;
			}
		}
		int count = trackList.size();
		for (int i = 0; i < count; i++) {
			if (canceled) {
				break;
			}
			ServerEntity server = (ServerEntity) trackList.get(i);
			if (server != null) {
				try {
					if (openSocket(server.host, server.port)) {
						return;
					}
				} catch (Exception e) {
					// 最后一个服务器也连接失败时才通知监听者
					if (i >= count - 1) {
						try {
							FlaggedException exception;
							for (SocketListener listener : (CopyOnWriteArrayList<SocketListener>) socketListeners) {
								exception = new FlaggedException("SOCKET连接服务器出现异常", e, reconnecting);
								listener.onException(userId, exception);
							}
						} catch (Exception ex) {}
					}
				}
			}
		}
	}

	private void startThreads() {
		try {
			if (pendingMessages == null) {
				pendingMessages = new ArrayBlockingQueue(20);
			}
			dispatchThread = new DispatchThread(this);
			dispatchThread.start();
			sendThread = new SocketSendThread(socket);
			sendThread.setLoginInfo(userId, pin, password, reconnecting);
			sendThread.start();
			receiveThread = new SocketReceiveThread(userId, socket, this);
			receiveThread.start();
			for (SocketListener listener : (CopyOnWriteArrayList<SocketListener>) socketListeners) {
				listener.onSocketReady(userId);
			}
		} catch (Exception e) {
			Logger.error(LOG_TAG, "initThread(),closeSocket(), 操作异常:  ", e);
			close();
			for (SocketListener listener : (CopyOnWriteArrayList<SocketListener>) socketListeners) {
				listener.onException(userId, e);
			}
		}
	}

	public synchronized void connect() {
		Logger.debug(LOG_TAG, "Called SocketManager Connect Method! host=" + this.host + "  port=" + this.port);
		if (port < 0 || TextUtils.isEmpty(host)) {
			return;
		}
		connected = true;
		try {
			connectExecutor.execute(new ConnectTask(this));
		} catch (Exception e) {}
	}

	public void setUserId(String userId) {
		this.userId = userId;
		if (sendThread != null) {
			sendThread.setUserId(userId);
		}
	}

	public void setServer(String host, int port) {
		this.port = port;
		this.host = host;
	}

	public void setLoginInfo(String host, int port, String userId, String pin, String password) {
		this.port = port;
		this.pin = pin;
		this.userId = userId;
		this.host = host;
		this.password = password;
	}

	public void setLoginConfirmed(boolean loginConfirmed) {
		if (sendThread != null) {
			sendThread.setLoginConfirmed(loginConfirmed);
		}
	}

	public boolean sendMessage(BaseMessage message) {
		return sendThread != null ? sendThread.enqueueMessage(message) : false;
	}

	public boolean sendJson(JSONObject json) {
		return sendThread != null ? sendThread.sendJson(json) : false;
	}

	public void close() {
		int i = 0;
		Logger.debug(LOG_TAG, "close Socket Called!");
		setCanceled(true);
		connected = false;
		synchronized (connectLock) {
			if (sendThread != null) {
				sendThread.setCancelled(true);
				try {
					// 发送队列未清空时最多等待3次
					while (sendThread.getPendingCount() > 0) {
						try {
							Logger.debug(LOG_TAG, "发送队列不为空..");
							i = i + 1;
							if (i <= 3) {
								Thread.sleep(200);
							} else {
								break;
							}
						} catch (InterruptedException ie) {
							ie.printStackTrace();
						}
					}
				} catch (Exception e) {
					Logger.error(LOG_TAG, "尝试关闭发送线程出现了异常", e);
				}
				sendThread.setRunning(false);
				if (!sendThread.isInterrupted()) {
					sendThread.interrupt();
				}
				sendThread.clearQueue();
				sendThread = null;
			}
			// Closed here, so that neither thread takes this close for a dropped link.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					Logger.error(LOG_TAG, "关闭Socket出现异常", e);
				}
			}
			if (receiveThread != null) {
				receiveThread.setRunning(false);
				if (!receiveThread.isInterrupted()) {
					receiveThread.interrupt();
				}
				receiveThread = null;
			}
			if (pendingMessages != null) {
				pendingMessages.clear();
			}
			if (dispatchThread != null) {
				queueMessage("");
				dispatchThread.setRunning(false);
				if (!dispatchThread.isInterrupted()) {
					dispatchThread.interrupt();
				}
				dispatchThread = null;
			}
		}
	}

	/**
	 * Ends the threads of a link that dropped. Unlike close, the received queue is not cleared:
	 * the dispatch thread still hands on the message it takes next (a server's last word before
	 * the drop) and then stops.
	 */
	public void stopThreads() {
		if (sendThread != null) {
			sendThread.setRunning(false);
		}
		if (dispatchThread != null) {
			dispatchThread.setRunning(false);
			queueMessage("");
		}
	}

	public void dispatchReceivedMessage(String message) {
		if (message != null) {
			for (ReplyCallback handler : (CopyOnWriteArrayList<ReplyCallback>) messageHandlers) {
				handler.onMessage(message, 3);
			}
		}
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
		if (sendThread != null) {
			sendThread.setCancelled(this.canceled);
		}
	}

	public void queueMessage(String message) {
		if (message != null && pendingMessages != null && pendingMessages.offer(message)) {
			Logger.debug(LOG_TAG, "往处理消息队列中添加信息成功:time:" + System.currentTimeMillis() + "  message" + message);
		}
	}

	public void setReconnecting(boolean reconnecting) {
		this.reconnecting = reconnecting;
	}

	public String getPin() {
		return pin;
	}
}
