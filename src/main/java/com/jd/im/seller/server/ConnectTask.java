package com.jd.im.seller.server;

import com.jd.im.seller.utils.Logger;

/**
 * 连接任务
 */
class ConnectTask implements Runnable {
	final SocketManager manager;

	ConnectTask(SocketManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		Logger.error(SocketManager.LOG_TAG, "new Thread to Connect Server");
		manager.reconnect();
	}
}
