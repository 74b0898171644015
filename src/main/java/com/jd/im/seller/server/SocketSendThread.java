package com.jd.im.seller.server;

import android.text.TextUtils;

import com.jd.im.seller.error.ChainedException;
import com.jd.im.seller.message.ReadNoticeMessage;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.utils.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Socket发送数据线程
 */
public class SocketSendThread extends Thread {
	private DataOutputStream output;
	private static final String LOG_TAG = SocketSendThread.class.getSimpleName();
	private String userId;
	private String pin;
	private String sessionId;
	private String password;
	private long currentTime;
	private int heartbeatVersion = 1;
	private int sentHeartbeatVersion = 1;
	private long lastSentTime;
	private boolean loginConfirmed = false;
	private ConcurrentLinkedQueue sendQueue = new ConcurrentLinkedQueue();
	private boolean reconnecting = false;
	private String heartbeatMessage = null;
	private boolean cancelled = false;
	private volatile boolean running;
	private Socket socket;

	/**
	 * @throws java.io.IOException
	 */
	public SocketSendThread(Socket socket) throws IOException {
		this.socket = socket;
		Logger.debug(LOG_TAG, "SocketManagerThread, SendMessageThread id:"
				+ Thread.currentThread().getId());
		if (socket != null) {
			try {
				output = new DataOutputStream(socket.getOutputStream());
				running = true;
				lastSentTime = System.currentTimeMillis();
			} catch (IOException e) {
				Logger.debug(LOG_TAG, "获取Socket OutputStream 出错", e);
				throw e;
			}
		}
	}

	private void sendHeartbeat() throws IOException {
		currentTime = System.currentTimeMillis();
		if (currentTime - lastSentTime >= 40000) {
			if (heartbeatMessage == null || sentHeartbeatVersion != heartbeatVersion) {
				sentHeartbeatVersion = heartbeatVersion;
				heartbeatMessage = MessageFactory.heartbeatToJson(userId, pin, heartbeatVersion).toString();
			}
			sendText(heartbeatMessage);
			Logger.info(LOG_TAG, "发送心跳:" + "time:==>" + System.currentTimeMillis());
			lastSentTime = currentTime;
		}
	}

	public int getPendingCount() {
		return sendQueue != null ? sendQueue.size() : 0;
	}

	public void sendText(String text) throws IOException {
		if (output != null && !TextUtils.isEmpty(text)) {
			try {
				output.write(text.getBytes("utf-8"));
				// 每条数据以换行符结尾
				output.writeByte(10);
				output.flush();
				Logger.debug(LOG_TAG, "发送数据内容" + text);
			} catch (Exception e) {
				Logger.error(LOG_TAG, "发送数据出错:" + e.getMessage());
				throw e;
			}
		}
	}

	public void setLoginInfo(String userId, String pin, String password, boolean reconnecting) {
		this.userId = userId;
		this.pin = pin;
		this.sessionId = userId;
		this.password = password;
		this.reconnecting = reconnecting;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean enqueueMessage(BaseMessage message) {
		return message != null ? sendQueue.offer(message) : false;
	}

	public boolean sendJson(JSONObject json) {
		boolean flag = false;
		if (json != null) {
			try {
				sendText(json.toString());
				flag = true;
			} catch (Exception e) {
				Logger.error(LOG_TAG, "异常: " + e);
			}
		}
		return flag;
	}

	public void clearQueue() {
		sendQueue.clear();
	}

	public void setUserId(String userId) {
		this.userId = userId;
		this.sessionId = userId;
	}

	public void sendCommand(JSONObject json) throws IOException {
		if (json != null) {
			sendText("#" + json.toString());
		}
	}

	public void setLoginConfirmed(boolean loginConfirmed) {
		this.loginConfirmed = loginConfirmed;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	@Override
	public void run() {
		int i = 0;
		BaseMessage msg = null;
		if (output == null || userId == null || pin == null) {
			return;
		}
		try {
			if (!reconnecting) {
				Logger.debug(LOG_TAG, "发送验证请求,验证通过了再发登录---->");
				sendCommand(MessageFactory.createAuthJson(userId, pin, password,
						ServiceSettings.getInstance().version));
			} else {
				ReadNoticeMessage readNotice = new ReadNoticeMessage();
				readNotice.sid = userId;
				readNotice.from = pin;
				sendText(MessageFactory.reconnectToJson(readNotice).toString());
			}
			while (!loginConfirmed && !cancelled && i < 20) {
				i++;
				Thread.sleep(500);
				if (!reconnecting) {
					Logger.info(LOG_TAG, "继续等待登陆成功消息:" + "count=" + i + " Thread id="
							+ Thread.currentThread().getId());
				} else {
					Logger.info(LOG_TAG, "继续等待重连成功消息:" + "count=" + i + " Thread id="
							+ Thread.currentThread().getId());
				}
			}
			if (cancelled) {
				running = false;
				sendQueue.clear();
			}
		    String strMessage = "";
			for (; running;) {
				while (sendQueue.isEmpty() && running) {
					Thread.sleep(100);
					sendHeartbeat();
				}
				msg = (BaseMessage) sendQueue.peek();
				if (msg != null) {
					strMessage = MessageFactory.messageToJsonString(msg);
					sendText(strMessage);
					sendQueue.remove(msg);
					for(SocketListener listener : (CopyOnWriteArrayList<SocketListener>) SocketManager.getSocketListeners()) {
						listener.onResponse(sessionId, msg, 1);
					}
					msg = null;
				}
				sendHeartbeat();
			}
		} catch (Exception e) {
			for(SocketListener listener : (CopyOnWriteArrayList<SocketListener>) SocketManager.getSocketListeners()) {
				if (msg != null)
					listener.onResponse(sessionId, msg, 0);
				listener.onException(sessionId, new ChainedException("发送线程发生异常", e));
			}
			Logger.error(LOG_TAG, "发送线程发生异常: " + e.toString());
		} finally {
			try {
				if (output != null) {
					output.flush();
					output.close();
					output = null;
				}
				synchronized (socket) {
					if (socket != null && !socket.isClosed()) {
						Logger.debug(LOG_TAG, "由发送线程关闭Socket");
						socket.close();
						socket = null;
						for (SocketListener listener : (CopyOnWriteArrayList<SocketListener>) SocketManager.getSocketListeners()) {
							Logger.debug(LOG_TAG, "Call onClose Method In Send Thread");
							listener.onDisconnect(sessionId);
						}
					}
				}
			} catch (IOException e) {
				for(SocketListener listener : (CopyOnWriteArrayList<SocketListener>) SocketManager.getSocketListeners()) {
					listener.onException(sessionId, new ChainedException("发送线程关闭Socket发生异常", e));
				}
				Logger.error(LOG_TAG,"发送线程关闭Socket发生异常: " + e.toString());
			}
			sentHeartbeatVersion = 1;
			heartbeatVersion = 1;
		}
		Logger.debug(LOG_TAG, "发送线程停止。。。Thread id=" + Thread.currentThread().getId());
	}
}
