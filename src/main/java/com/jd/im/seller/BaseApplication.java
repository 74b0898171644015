/*
 * Application subclass that connects the UI to the background seller service and holds
 * process-wide state. Outgoing requests become Intents to JDSellerService: an int code goes under
 * "CLIENT_TO_SERVICE_KEY", an optional payload goes under "jd_im_msg", and startService delivers
 * them. Incoming broadcasts on "jd_cc_broadcast" reach one shared ClientMessageHandler receiver,
 * which fans them out to registered MessageHandler listeners. A list of open activities lets quit
 * and onTerminate finish them all. onCreate stores the static instance, which other singletons
 * such as SessionManager read through getInstance.
 */
package com.jd.im.seller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.jd.im.seller.activity.BaseActivity;
import com.jd.im.seller.activity.BaseFragmentActivity;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.http.OAuthTokenRequest;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.message.ChatStateMessage;
import com.jd.im.seller.message.EmptyMessage;
import com.jd.im.seller.server.JDSellerService;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.NetworkStatusManager;
import com.jd.im.seller.utils.SettingsStore;
import com.jd.im.seller.utils.SmileyParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("HandlerLeak")
public class BaseApplication extends Application {
    private static final String TAG = BaseApplication.class.getSimpleName();

    /**
     * Assigned in onCreate and set to null in onTerminate. isSellerServiceRunning passes it
     * straight in as a Context, so that call needs onCreate to have run.
     */
    private static BaseApplication instance;
	private static final Object instanceLock = new Object();
	public static boolean clearingActivities = false;

	/**
	 * Activities in the order addActivity received them; add does no duplicate check and only
	 * removeActivity takes entries out.
	 */
	private List activities = new ArrayList();

	private final String broadcastAction = "jd_cc_broadcast";

	private ClientMessageHandler clientMessageHandler = new ClientMessageHandler();
	/**
	 * One filter for the single broadcast action, reused each time the receiver is registered
	 * again.
	 */
	IntentFilter receiverFilter = new IntentFilter(broadcastAction);
	/**
	 * Guards against registering the receiver twice: onCreate and registerMessageHandler both
	 * check it, and quit(true) resets it so a later registerMessageHandler registers again.
	 */
	private Boolean receiverRegistered = false;

	// 检测网络是否可用
	public static boolean isNetworkAvailable(Context context) {
		// Returns true at the first network reporting CONNECTED; when the manager or its list is
		// null, or nothing is connected, this still-false value is returned.
		boolean isAvil = false;
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] nwInfo = cm.getAllNetworkInfo();
			if (nwInfo != null) {
				for (int i = 0 ; i < nwInfo.length; ++i) {
					if (nwInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						Logger.verbose("JDIM", "network is available and name is ->" + nwInfo[i].getTypeName());
						return true;
					}
				}
			}
		}
		return isAvil;
	}

	private static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;

		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Integer.MAX_VALUE asks for every running service; the loop stops at the first exact
		// class-name match.
		List serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

		for (int i = 0; i < serviceList.size(); i++) {
			if (className.equals(((ActivityManager.RunningServiceInfo) serviceList
					.get(i)).service.getClassName())) {
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}

	public static BaseApplication getInstance() {
		// Returns the instance stored by onCreate; if none is stored yet, one is constructed and
		// kept under instanceLock.
		synchronized (instanceLock) {
			if (instance == null) {
				instance = new BaseApplication();
			}
			return instance;
		}
	}

	public static boolean isSellerServiceRunning() {
		return isServiceRunning(instance, "com.jd.im.seller.server.JDSellerService");
	}

	public void finishAllActivities() {
		// Calls finish on every tracked activity; the list itself is not cleared here.
		Iterator ai = activities.iterator();
		while (ai.hasNext()) {
			Activity a = (Activity) ai.next();
			if (a instanceof BaseActivity || a instanceof BaseFragmentActivity) {
				clearingActivities = false;
			}
			a.finish();
		}
	}

	public void requestQuickReplies(int intMsg) {
		sendIntMessageWhat(intMsg, 9);
	}

	/**
	 * Shared path for every request with an int payload: intMsg goes into the bundle and what
	 * selects the action. For example, requestQuickReplies(1) sends intMsg 1 with what 9. Any
	 * exception from startService is logged and swallowed, so callers get no failure signal.
	 */
	public void sendIntMessageWhat(int intMsg, int what) {
		Logger.info(TAG, "sendIntToRemotoService() --->, intmsg: " + intMsg + ", what: " + what);
		try {
			Intent msgIntent = new Intent(this, JDSellerService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("jd_im_msg", intMsg);
			msgIntent.putExtras(bundle);
			msgIntent.putExtra("CLIENT_TO_SERVICE_KEY", what);
			this.startService(msgIntent);
		} catch (Exception e) {
			Logger.error(TAG, "sendIntToRemotoService(),操作异常: " + e.toString());
		}
	}

	public void addActivity(Activity activity) {
		Logger.error(TAG, "addActivity() --->");
		this.activities.add(activity);
	}

	public void registerMessageHandler(MessageHandler messageHandler) {
		// Registers the receiver again if quit(true) removed it. Handlers then join the shared
		// receiver's list, which ignores duplicates.
		if (!receiverRegistered) {
			Logger.info(TAG, "registMessageHandler(), 注册广播...");
			registerClientReceiver();
			receiverRegistered = true;
		}
		clientMessageHandler.registerHandler(messageHandler);
	}

	private void registerClientReceiver() {
		// From Android 13 (TIRAMISU) a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(clientMessageHandler, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(clientMessageHandler, receiverFilter);
		}
	}

	public void sendMessageToService(BaseMessage message) {
		sendMessageToServiceWhat(message, 8);
	}

	/**
	 * The payload is optional: a null message sends only the code. A non-null message is put in as
	 * Serializable, so the service gets a serialized copy.
	 */
	public void sendMessageToServiceWhat(BaseMessage message, int what) {
		Logger.info(TAG, "sendMessageToRemotoService() --->, what: " + what);
		if (message != null) {
			Logger.info(TAG, "sendMessageToRemotoService() --->, msg: " + message.toString() + ", what: " + what);
		}
		try {
			Intent msgIntent = new Intent(this, JDSellerService.class);
			if (message != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("jd_im_msg", message);
				msgIntent.putExtras(bundle);
			}
			msgIntent.putExtra("CLIENT_TO_SERVICE_KEY", what);

			this.startService(msgIntent);
		} catch (Exception e) {
			Logger.error(TAG, "sendMessageToRemotoService(),操作异常: " + e.toString());
		}
	}

	/**
	 * Same Intent layout with a String payload; sendCancelLogin passes null so only code 10 is
	 * sent.
	 */
	public void sendStringToService(String strMsg, int what) {
		Logger.info(TAG, "sendToRemotoService() --->, strmsg: " + strMsg + ", what: " + what);
		try {
			Intent msgIntent = new Intent(this, JDSellerService.class);
			if (strMsg != null) {
				Bundle bundle = new Bundle();
				bundle.putString("jd_im_msg", strMsg);
				msgIntent.putExtras(bundle);
			}
			msgIntent.putExtra("CLIENT_TO_SERVICE_KEY", what);

			this.startService(msgIntent);
		} catch (Exception e) {
			Logger.error(TAG, "sendToRemotoService(),操作异常: " + e.toString());
		}
	}

	public void sendLogin(String userName, String password) {
		// Does nothing if either credential is null or empty; otherwise the credentials travel in
		// a ChatStateMessage under code 100.
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
			ChatStateMessage message = new ChatStateMessage();
			message.userName = userName;
			message.password = password;
			sendMessageToServiceWhat(message, 100);
		}
	}

	public void quit(boolean disconnected) {
		if (disconnected) {
            // Logout is sent first because sendLogoutMessage reads the sid from SessionManager,
            // which is released a few steps later.
            this.sendLogoutMessage();
			// The service that stopSellerService starts again must not restore the ended session.
			SellerDbHelper.getInstance().clearAutoLoginEntity();
			Logger.debug("JDIM", "quit->current sid is ->>>>" + SessionManager.getInstance().getSid());
			if (receiverRegistered) {
				Logger.error(TAG, "quit(), 注销广播...");
				unregisterReceiver(clientMessageHandler);
				receiverRegistered = false;
			}
		}
		// This teardown runs whether or not disconnected is true; only the logout, autologin
		// clearing and receiver removal depend on it.
		NetworkStatusManager.getInstance().reset();
		// release nulls the SessionManager singleton, so the next getInstance builds a fresh one.
		SessionManager.getInstance().release();
		this.finishAllActivities();

		SellerDbHelper.getInstance().release();
		stopSellerService();
		OAuthTokenRequest.accessToken = null;
	}

	public void sendVibrateSetting(int intMsg) {
		sendIntMessageWhat(intMsg, 11);
	}

	public void removeActivity(Activity activity) {
		Logger.error(TAG, "removeActivity() --->");
		this.activities.remove(activity);
	}

	public void unregisterMessageHandler(MessageHandler mHandler) {
		clientMessageHandler.unregisterHandler(mHandler);
	}

	public void dispatchMessage(BaseMessage message, int action) {
		// message must be non-null here because it is logged through toString before being
		// forwarded.
		Logger.info(TAG, "dispatchMessage() --->, message: " + message.toString() + ", action: " + action);
		if (null != clientMessageHandler) {
			clientMessageHandler.dispatchMessage(message, action);
		}
	}

	public void sendCancelLogin() {
		sendStringToService(null, 10);
	}

	public void sendSoundSetting(int intMsg) {
		sendIntMessageWhat(intMsg, 12);
	}

	public void sendLogoutMessage() {
		Logger.debug(TAG, "Logout() --->");
		// Logout uses the generic code 8, the same one sendMessageToService uses, with the current
		// sid in from.
		EmptyMessage logoutMessage = new EmptyMessage();
		logoutMessage.from = SessionManager.getInstance().getSid();
		sendMessageToServiceWhat(logoutMessage, 8);
	}

	public void sendNotificationEnabled(int intMsg) {
		sendIntMessageWhat(intMsg, 13);
	}

	public void stopSellerService() {
		// stopService runs first, then code 4099 is sent through startService.
		stopService(new Intent(this, JDSellerService.class));
		sendIntMessageWhat(0, 4099);
	}

	public void sendRefreshUnreadCounts(int intMsg) {
		sendIntMessageWhat(intMsg, 14);
	}

	public void sendShowNotification(int intMsg) {
		sendIntMessageWhat(intMsg, 15);
	}

	public void requestServiceState() {
		sendIntMessageWhat(0, 4096);
	}

	public void checkClient() {
		// Answers the service under code 16: intMsg is 1 when this package owns the top activity
		// and 0 otherwise. ClientMessageHandler calls this on broadcast 4098.
		if (this.isAppInForeground()) {
			sendIntMessageWhat(1, 16);
		} else {
			sendIntMessageWhat(0, 16);
		}
	}

	public boolean isAppInForeground() {
		ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		// Only the topmost task is checked.
		List<RunningTaskInfo> appTask = activityManager.getRunningTasks(1);
		if (appTask.size() > 0) {
			ComponentName cn = appTask.get(0).topActivity;
			if (this.getPackageName().equals(cn.getPackageName()))
				return true;
		}
		return false;
	}

    public void initSession() {
        // Drops stored quick replies for the user name kept in settings, then asks the service for
        // a new set (intMsg 1, code 9).
        SettingsStore settings = new SettingsStore(this, ChatConfig.userKey);
        SellerDbHelper.getInstance().deleteQuickReplyMsgs(settings.getName());
        requestQuickReplies(1);
    }

	@Override
	public void onCreate() {
        // Logging is set up before anything else so later steps log according to debugMode; in
        // debug mode Logger is initialised with the external storage directory.
        if (ChatConfig.debugMode) {
            Logger.enabled = true;
            Logger.init(true, Environment.getExternalStorageDirectory().getAbsolutePath(), false);
        } else {
            Logger.enabled = false;
        }
		super.onCreate();
		instance = this;
		// 表情初始化
		SmileyParser.init(this);
		// CrashHandler's constructor keeps whatever default handler is already installed and
		// chains to it.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		// On a fresh process the flag is false, so the receiver is registered exactly once here.
		if (!receiverRegistered) {
			Logger.info(TAG, "注册广播...");
			registerClientReceiver();
			receiverRegistered = true;
		}

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Logger.error(TAG, "onTerminate() --->");

		// Finishes all tracked activities, clears the static instance and then ends the process
		// with status 0.
		Iterator ai = activities.iterator();
		while (ai.hasNext()) {
			Activity a = (Activity) ai.next();
			a.finish();
		}
		instance = null;
		System.exit(0);
	}
}
