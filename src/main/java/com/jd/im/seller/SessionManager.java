package com.jd.im.seller;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.UserEntity;
import com.jd.im.seller.message.JssConfigMessage;
import com.jd.im.seller.utils.SettingsStore;
import com.jd.storage.api.StorageClientBase;

public class SessionManager {
	public JssConfigMessage loginInfo;

	private static SessionManager instance = null;

	private String sid;
	private Context context;
	private boolean loggedIn = false;
	private String pendingSid = null;

	public StorageClientBase connection;
	private MediaPlayer mediaPlayer;
	public static int STATUS_OFFLINE = 0;
	public static int STATUS_ONLINE = 1;
	public int status = STATUS_OFFLINE;
	public int state = -1;
	private boolean quitting = false;
	public UserEntity listener;
	public int chatCount;
	public int orderCount;
	public int sysCount;
	public int notifyCount;
	public int totalCount;
	public static int totalUnread;

	private int sendStatus = 0;
	private int receiveStatus = 0;

	public SessionManager(Context context) {
		this.context = context;
		mediaPlayer = MediaPlayer.create(this.context, R.raw.msg);

		init();
	}

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager(BaseApplication.getInstance());
		}
		return instance;
	}

	public void setSendStatus(int status) {
		sendStatus = status;
	}

	public void setListener(UserEntity listener) {
		this.listener = listener;
	}

	public void setQuitting(boolean quitting) {
		this.quitting = quitting;
	}

	public void release() {
		quitting = false;
		mediaPlayer.stop();
		mediaPlayer.release();
		mediaPlayer = null;
		instance = null;
		listener = null;
	}

	public void setReceiveStatus(int status) {
		receiveStatus = status;
	}

	public void playSound() {
		mediaPlayer.start();
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public int getReceiveStatus() {
		return receiveStatus;
	}

	public void init() {
		SettingsStore settings = new SettingsStore(context, ChatConfig.userKey);
		if (settings.isStarted()) {
			settings.setSound(1);
		}
		if (1 == settings.getVibrator()) {
			this.setSendStatus(1);
		} else {
			this.setSendStatus(0);
		}

		if (1 == settings.getSound()) {
			this.setReceiveStatus(1);
		} else {
			this.setReceiveStatus(0);
		}

		refreshChatCount();
		refreshOrderCount();
		refreshSysCount();
		refreshNotifyCount();
		computeTotal();

	}

	public String getSid() {
		if (TextUtils.isEmpty(sid)) {
			SettingsStore settings = new SettingsStore(context, ChatConfig.userKey);
			sid = settings.getName();
		}
		return sid;
	}

	public int computeTotal() {
		totalCount = chatCount + orderCount + sysCount + notifyCount;
		return totalCount;
	}

	public void refreshChatCount() {
		chatCount = SellerDbHelper.getInstance().getSystemUnreadCount();
	}

	public void refreshOrderCount() {
		orderCount = SellerDbHelper.getInstance().getProductUnreadCount();
	}

	public void refreshSysCount() {
		sysCount = SellerDbHelper.getInstance().getOrderUnreadCount();
	}

	public void refreshNotifyCount() {
		notifyCount = SellerDbHelper.getInstance().getAfterSaleUnreadCount();
	}

	public void refreshAll() {
		refreshChatCount();
		refreshOrderCount();
		refreshSysCount();
		refreshNotifyCount();
		computeTotal();
	}

	public void refreshSessionCount() {
		totalUnread = SellerDbHelper.getInstance().getUnreadMsgCount();
	}

	public UserEntity getListener() {
		return listener;
	}
}
