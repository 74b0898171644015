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
	public volatile boolean autoLoginEnabled = false;
	public String version = "1.0.0";
	public volatile String lastToken = null;
	public String serverHost;
	public int serverPort = -1;
	public boolean screenOff;
	public boolean soundEnabled = false;
	public boolean vibrateEnabled = false;
	public boolean notificationsEnabled = false;
	private MediaPlayer soundPlayer;
	public int messageCount;
	public volatile int totalUnreadCount;
	public volatile int unreadMessageCount;

	private ServiceSettings() {
		if (ChatConfig.debugMode) {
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
		messageCount = (getUnreadProductNoticeCount() + getUnreadOrderNoticeCount() + getUnreadSystemNoticeCount());
		return messageCount;
	}

	public int getUnreadProductNoticeCount() {
		return SellerDbHelper.getInstance().getProductUnreadCount();
	}

	public int getUnreadOrderNoticeCount() {
		return SellerDbHelper.getInstance().getOrderUnreadCount();
	}

	public int getUnreadSystemNoticeCount() {
		return SellerDbHelper.getInstance().getSystemUnreadCount();
	}

	public int getTotalUnreadCount() {
		totalUnreadCount = (getUnreadProductNoticeCount() + getUnreadOrderNoticeCount() +
				getUnreadSystemNoticeCount() + getUnreadAfterSaleNoticeCount());
		return totalUnreadCount;
	}

	public int getUnreadMessageCount() {
		unreadMessageCount = SellerDbHelper.getInstance().getUnreadMsgCount();
		return unreadMessageCount;
	}

	public int getUnreadAfterSaleNoticeCount(){
		return SellerDbHelper.getInstance().getAfterSaleUnreadCount();
	}
}
