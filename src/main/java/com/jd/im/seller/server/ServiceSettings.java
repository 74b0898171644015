package com.jd.im.seller.server;

import android.content.Context;
import android.media.MediaPlayer;

import com.jd.im.seller.R;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.utils.Logger;

public final class ServiceSettings {
	private static final String LOG_TAG = ServiceSettings.class.getSimpleName();
	private static ServiceSettings instance = null;
	public String userName;
	public String password;
	public volatile String sessionToken;
	public int connectionState = 0;
	public volatile boolean serverReady = false;
	public String version = "1.0.0";
	public volatile String lastToken = null;
	public String serverHost;
	public int serverPort = -1;
	public boolean isLoggingIn;
	public boolean isConnecting = false;
	public boolean isSending = false;
	public boolean notificationsEnabled = false;
	private MediaPlayer soundPlayer;
	public int messageCount;
	public volatile int totalUnreadCount;
	public volatile int sessionCount;

	private ServiceSettings() {
		if (ChatConfig.loggedIn) {
			serverHost = "10.28.170.152";
		} else {
			serverHost = "chat.example";
		}
	}

	public static synchronized ServiceSettings getInstance() {
		if (instance == null) {
			instance = new ServiceSettings();
		}
		return instance;
	}

	public void initSoundPlayer(Context context) {
		soundPlayer = MediaPlayer.create(context, R.raw.msg);
	}

	public void resetCredentials() {
		Logger.debug(LOG_TAG, "调用了初始化ServiceSettings操作");
		userName = null;
		sessionToken = null;
		password = null;
	}

	public boolean isDisconnected() {
		return connectionState == 0 || connectionState == 7;
	}

	public boolean isConnectingState() {
		return connectionState >= 2 && connectionState <= 4;
	}

	public boolean isLoggedIn() {
		return connectionState == 5;
	}

	public void playSound() {
		if (soundPlayer != null) {
			soundPlayer.start();
		}
	}

	public int computeMessageCount() {
		messageCount = (getUnreadPrivateCount() + getUnreadGroupCount() + getUnreadNoticeCount());
		return messageCount;
	}

	public int getUnreadPrivateCount() {
		return SellerDbHelper.getInstance().getProductUnreadCount();
	}

	public int getUnreadGroupCount() {
		return SellerDbHelper.getInstance().getOrderUnreadCount();
	}

	public int getUnreadNoticeCount() {
		return SellerDbHelper.getInstance().getSystemUnreadCount();
	}

	public int getTotalUnreadCount() {
		totalUnreadCount = (getUnreadPrivateCount() + getUnreadGroupCount() +
				getUnreadNoticeCount() + getUnreadAlertCount());
		return totalUnreadCount;
	}

	public int getPendingMessageCount() {
		sessionCount = SellerDbHelper.getInstance().getUnreadMsgCount();
		return sessionCount;
	}

	public int getUnreadAlertCount(){
		return SellerDbHelper.getInstance().getAfterSaleUnreadCount();
	}
}
