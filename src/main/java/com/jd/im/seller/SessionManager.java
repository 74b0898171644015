/*
 * Lazily created singleton holding per-login state. That state includes the sid, a
 * notification-sound player, sound and vibrate flags, and the storage config and client that
 * ClientMessageHandler installs. It also caches unread notice counts read from SellerDbHelper. The
 * constructor loads the player and runs init to read settings and counts. release drops the player
 * and the singleton, so the next getInstance builds a fresh object from
 * BaseApplication.getInstance(). The refresh methods re-read each count from the database;
 * totalCount changes only when computeTotal runs.
 */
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
	public JssConfigMessage jssConfig;

	private static SessionManager instance = null;

	private String sid;
	private Context context;
	private boolean loggedIn = false;
	private String pendingSid = null;

	public StorageClientBase storageClient;
	private MediaPlayer mediaPlayer;
	public static int AUDIO_SPEAKER = 0;
	public static int AUDIO_EARPIECE = 1;
	public int audioOutput = AUDIO_SPEAKER;
	public int state = -1;
	private boolean quitting = false;
	public UserEntity currentUser;
	public int systemNoticeCount;
	public int productNoticeCount;
	public int orderNoticeCount;
	public int afterSaleNoticeCount;
	public int totalCount;
	/**
	 * Static, so the count set by refreshSessionCount survives release and the next instance.
	 */
	public static int totalUnread;

	private int vibrateStatus = 0;
	private int soundStatus = 0;

	public SessionManager(Context context) {
		this.context = context;
		// The player is created once per instance from the bundled raw resource and reused by
		// every playSound call.
		mediaPlayer = MediaPlayer.create(this.context, R.raw.msg);

		init();
	}

	public static synchronized SessionManager getInstance() {
		// Synchronized so concurrent first calls share one instance; the context is the
		// application.
		if (instance == null) {
			instance = new SessionManager(BaseApplication.getInstance());
		}
		return instance;
	}

	public void setVibrateStatus(int status) {
		vibrateStatus = status;
	}

	public void setCurrentUser(UserEntity currentUser) {
		this.currentUser = currentUser;
	}

	public void setQuitting(boolean quitting) {
		this.quitting = quitting;
	}

	public void release() {
		// After this the player field is null, so anyone still holding this object must not call
		// playSound.
		quitting = false;
		mediaPlayer.stop();
		mediaPlayer.release();
		mediaPlayer = null;
		instance = null;
		currentUser = null;
	}

	public void setSoundStatus(int status) {
		soundStatus = status;
	}

	public void playSound() {
		mediaPlayer.start();
	}

	public int getVibrateStatus() {
		return vibrateStatus;
	}

	public int getSoundStatus() {
		return soundStatus;
	}

	public void init() {
		SettingsStore settings = new SettingsStore(context, ChatConfig.userKey);
		// Once settings report isStarted, sound is forced on before being read. Stored values
		// other than 1 count as off for both flags.
		if (settings.isStarted()) {
			settings.setSound(1);
		}
		if (1 == settings.getVibrator()) {
			this.setVibrateStatus(1);
		} else {
			this.setVibrateStatus(0);
		}

		if (1 == settings.getSound()) {
			this.setSoundStatus(1);
		} else {
			this.setSoundStatus(0);
		}

		refreshSystemNoticeCount();
		refreshProductNoticeCount();
		refreshOrderNoticeCount();
		refreshAfterSaleNoticeCount();
		computeTotal();

	}

	public String getSid() {
		// A null or empty sid falls back to the user name in settings; a non-empty result is
		// cached for later calls.
		if (TextUtils.isEmpty(sid)) {
			SettingsStore settings = new SettingsStore(context, ChatConfig.userKey);
			sid = settings.getName();
		}
		return sid;
	}

	public int computeTotal() {
		// Plain sum of the four cached counts: 2 system, 0 product, 5 order and 1 after-sale give
		// 8.
		totalCount = systemNoticeCount + productNoticeCount + orderNoticeCount + afterSaleNoticeCount;
		return totalCount;
	}

	public void refreshSystemNoticeCount() {
		systemNoticeCount = SellerDbHelper.getInstance().getSystemUnreadCount();
	}

	public void refreshProductNoticeCount() {
		productNoticeCount = SellerDbHelper.getInstance().getProductUnreadCount();
	}

	public void refreshOrderNoticeCount() {
		orderNoticeCount = SellerDbHelper.getInstance().getOrderUnreadCount();
	}

	public void refreshAfterSaleNoticeCount() {
		afterSaleNoticeCount = SellerDbHelper.getInstance().getAfterSaleUnreadCount();
	}

	public void refreshAll() {
		refreshSystemNoticeCount();
		refreshProductNoticeCount();
		refreshOrderNoticeCount();
		refreshAfterSaleNoticeCount();
		computeTotal();
	}

	public void refreshSessionCount() {
		totalUnread = SellerDbHelper.getInstance().getUnreadMsgCount();
	}

	public UserEntity getCurrentUser() {
		return currentUser;
	}
}
