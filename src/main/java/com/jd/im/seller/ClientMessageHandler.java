/*
 * BroadcastReceiver that turns broadcasts from the service into calls on registered MessageHandler
 * listeners. onReceive reads the action code under "SERVICE_TO_CLINET_KEY", casts the payload
 * under "jd_im_msg" to the matching message type and usually forwards it through dispatchMessage.
 * Some codes act before or instead of dispatching. Codes 21 and 34 build a storage REST client and
 * store it, with its configuration, on SessionManager. Some server and failure codes call
 * quit(true) and open LoginActivity. Code 4098 makes the application report whether it is in the
 * foreground.
 */
package com.jd.im.seller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jd.im.seller.activity.LoginActivity;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.message.FailureMessage;
import com.jd.im.seller.message.HistoryMessage;
import com.jd.im.seller.message.JssConfigMessage;
import com.jd.im.seller.message.LoginSuccessMessage;
import com.jd.im.seller.message.OrderMessage;
import com.jd.im.seller.message.OrderNoticeMessage;
import com.jd.im.seller.message.PresenceWaiterMessage;
import com.jd.im.seller.message.ReadNoticeMessage;
import com.jd.im.seller.message.SendWebMessage;
import com.jd.im.seller.message.ServerMessage;
import com.jd.im.seller.message.SessionMessage;
import com.jd.im.seller.message.StatusMessage;
import com.jd.im.seller.message.UnifiedNoticeMessage;
import com.jd.im.seller.message.UserGroupMessage;
import com.jd.im.seller.utils.DateUtils;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.NetworkStatusManager;
import com.jd.storage.sdk.api.config.ClientConfig;
import com.jd.storage.rest.DefaultRestClient;
import com.jd.storage.sdk.client.ServiceConfig;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClientMessageHandler extends BroadcastReceiver{
	private static final String TAG = ClientMessageHandler.class.getSimpleName();

	/**
	 * Copy-on-write list: each dispatch walks a snapshot, so a handler may register or unregister
	 * while it is being called, and the change takes effect from the next dispatch.
	 */
	private CopyOnWriteArrayList handlers = new CopyOnWriteArrayList();

	public void registerHandler(MessageHandler messageHandler) {
		// The argument must be non-null, since it is logged through toString before the null
		// check. A handler that is already present is not added twice.
		Logger.warn(TAG, "registMessageHandler() --->,  messageHandler: " + messageHandler.toString());
		if (messageHandler != null && !handlers.contains(messageHandler)) {
			try {
			    handlers.add(messageHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void dispatchMessage(BaseMessage message, int action) {
		Logger.warn(TAG, "dispatcherMessage() ---> ");
		// actions 31 and 4097 are dispatched without a message
		if (message != null || 31 == action || 4097 == action) {
		    Iterator iter = handlers.iterator();
		    while (iter.hasNext()) {
		        MessageHandler hlr = (MessageHandler) iter.next();
		        Logger.warn(TAG, "dispatcherMessage(), hlr: " + hlr.toString());
		        hlr.onHandlerMessageInThread(message, action);
		    }
		}
	}

	public void unregisterHandler(MessageHandler messageHandler) {
	    // Same non-null requirement as registerHandler; removing a handler that was never added
	    // does nothing.
	    Logger.warn(TAG, "unregistMessageHandler() --->,  messageHandler: " + messageHandler.toString());
		if (messageHandler != null && handlers.contains(messageHandler)) {
			try {
                handlers.remove(messageHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	    // A missing key yields -1, which only reaches the default branch and its log line.
	    int type = intent.getIntExtra("SERVICE_TO_CLINET_KEY", -1);
	    Logger.info(TAG, "onReceive: " + type);
	    // Every case except 4098, 30, 31 and the default reads from b, so those broadcasts are
	    // expected to carry extras.
	    Bundle b = intent.getExtras();
	    switch (type) {
    	    case 4097:
    	        int serverStatusCode = b.getInt("jd_im_msg");
    	        Logger.info(TAG, "serverStatuCode: " + serverStatusCode);
    	        // The status is stored before listeners are notified without a message, so they
    	        // read it from NetworkStatusManager.
    	        NetworkStatusManager.getInstance().setNetworkStatus(serverStatusCode);
    	        this.dispatchMessage(null, 4097);
    	        break;
    	    case 4098: {
                Logger.info(TAG, "JDSellerService.MSG_ACT_CHECK_CLIENT:");
                // The service asks, and the application answers through checkClient with code 16.
                BaseApplication application = (BaseApplication) context.getApplicationContext();
                if (null != application) {
                    application.checkClient();
                }
    	        break;
    	    }
    	    case 21:
    	        Logger.info(TAG, "JDSellerService.JSS_CONFIG_MESSAGE_ACTION");
    	        JssConfigMessage jssConfigMessage = (JssConfigMessage) b.getSerializable("jd_im_msg");
    	        // Stores the configuration, points ClientConfig at its host and timeout, and
    	        // builds a REST client from its two keys. That client replaces
    	        // SessionManager.storageClient. The server time carried in the message is then
    	        // passed to DateUtils.
    	        SessionManager.getInstance().jssConfig = jssConfigMessage;
    	        ClientConfig.getInstance().setHostConfig(jssConfigMessage.jssHostName, jssConfigMessage.jssTimeout);
    	        ServiceConfig storageClientConfig = new ServiceConfig(jssConfigMessage.jssAccessKey, jssConfigMessage.jssSercretkey);
                DefaultRestClient defaultRestClient = new DefaultRestClient(storageClientConfig);
    	        SessionManager.getInstance().storageClient = defaultRestClient;
    	        DateUtils.setServerTime(jssConfigMessage.serverTime);
    	        break;
    	    case 18:
    	        Logger.info(TAG, "JDSellerService.CHAT_MESSAGE_ACTION" + "   ServerTime=" + DateUtils.getCurrentTime());
    	        SendWebMessage sendWebMessage = (SendWebMessage) b.getSerializable("jd_im_msg");
    	        // Emoji are applied before dispatch, so every listener gets the converted text.
    	        sendWebMessage.applyEmoji();
    	        this.dispatchMessage(sendWebMessage, 18);
    	        break;
    	    case 26:
    	        ReadNoticeMessage readNoticeMessage = (ReadNoticeMessage) b.getSerializable("jd_im_msg");
    	        Logger.info(TAG, "JDSellerService.RECONNECT_MESSAGE_ACTION, " + readNoticeMessage);
    	        // Only messages with isSent true are used: their text goes to
    	        // DateUtils.setServerTime and they are dispatched; the rest are dropped without
    	        // notice.
    	        if (readNoticeMessage.isSent) {
    	            DateUtils.setServerTime(readNoticeMessage.text);
    	            this.dispatchMessage(readNoticeMessage, 26);
    	        }
    	        break;
    	    case 17:
    	        Logger.info(TAG, "JDSellerService.USER_GROUP_MESSAGE_ACTION");
    	        UserGroupMessage userGroupMessage = (UserGroupMessage) b.getSerializable("jd_im_msg");
    	        this.dispatchMessage(userGroupMessage, 17);
    	        break;
    	    case 22:
    	        SessionMessage sessionMessage = (SessionMessage) b.getSerializable("jd_im_msg");
    	        this.dispatchMessage(sessionMessage, 22);
    	        break;
    	    case 23:
    	        PresenceWaiterMessage p = (PresenceWaiterMessage) b.getSerializable("jd_im_msg");
    	        this.dispatchMessage(p, 23);
    	        break;
    	    case 19:
    	        Logger.info(TAG, "JDSellerService.SERVER_MESSAGE_ACTION");
    	        ServerMessage serverMessage = (ServerMessage) b.getSerializable("jd_im_msg");
    	        Logger.info(TAG, "serverMessage: " + serverMessage.toString());
    	        // code is a boxed integer (intValue is called on it below), unboxed for the
    	        // switch.
    	        switch (serverMessage.code) {
    	            // these codes force the user back to the login screen
    	            case 5:
    	            case 1037:
    	                // Session teardown runs before LoginActivity opens, with the server's text
    	                // under "dlg_msg". FLAG_ACTIVITY_NEW_TASK is needed because the context is
    	                // not an Activity. Listeners are not notified for these codes.
    	                BaseApplication application = BaseApplication.getInstance();
    	                Logger.debug(TAG, "application.quit(true) ");
    	                application.quit(true);
    	                Intent newIntent = new Intent();
    	                newIntent.setClass(context, LoginActivity.class);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	                newIntent.putExtra("dlg_msg", serverMessage.msgText);
                        context.startActivity(newIntent);
    	                break;
    	            default:
    	                // Any other server code is stored as the network status and then forwarded
    	                // to listeners.
    	                Logger.info(TAG, "serverMessage.code: " + serverMessage.code);
    	                NetworkStatusManager.getInstance().setNetworkStatus(serverMessage.code.intValue());
    	                this.dispatchMessage(serverMessage, 19);
    	                break;
    	        }
    	        break;
    	    case 27:
    	        HistoryMessage h = (HistoryMessage) b.getSerializable("jd_im_msg");
    	        this.dispatchMessage(h, 27);
    	        break;
    	    case 35:
    	        Logger.info(TAG, "JDSellerService.FAILURE_MESSAGE_ACTION ");
    	        FailureMessage failMsg = (FailureMessage) b.getSerializable("jd_im_msg");
    	        // A null failure message is ignored completely.
    	        if (failMsg != null) {
    	            switch (failMsg.bodyCode) {
    	                // Same quit and login-screen path as server codes 5 and 1037, but here the
    	                // failure is still dispatched to listeners after quit(true) has run.
    	                case 88:
    	                    BaseApplication app = BaseApplication.getInstance();
    	                    Logger.debug(TAG, "application.quit(true) ");
    	                    app.quit(true);
    	                    Intent newIntent = new Intent();
    	                    newIntent.setClass(context, LoginActivity.class);
    	                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	                    newIntent.putExtra("dlg_msg", failMsg.bodyMsg);
    	                    context.startActivity(newIntent);
    	                    break;
    	                default:
    	                    break;
    	            }
    	            this.dispatchMessage(failMsg, 35);
    	        }
    	        break;
    	    case 25:
    	        StatusMessage statusMessage = (StatusMessage) b.getSerializable("jd_im_msg");
    	        this.dispatchMessage(statusMessage, 25);
    	        Logger.debug(TAG, "收到一条消息发送结果反馈消息");
    	        break;
    	    case 32:
    	        UnifiedNoticeMessage unnoticeMessage = (UnifiedNoticeMessage) b.getSerializable("jd_im_msg");
    	        this.dispatchMessage(unnoticeMessage, 32);
    	        break;
    	    case 34:
    	        Logger.info(TAG, "JDSellerService.AUTH_RESULT_MESSAGE_ACTION ");
    	        LoginSuccessMessage loginSuccessMessage = (LoginSuccessMessage)b.getSerializable("jd_im_msg");
    	        // Copies the storage fields of the login result into a new config and repeats the
    	        // code-21 setup, with a fixed "1000" timeout instead of one from the message. The
    	        // login message itself is then dispatched.
    	        JssConfigMessage jssMessage = new JssConfigMessage();
                jssMessage.serverTime = loginSuccessMessage.serverTime;
                jssMessage.jssAccessKey = loginSuccessMessage.jssAccessKey;
                jssMessage.jssFileBucketName = loginSuccessMessage.jssFileBucketName;
                jssMessage.jssImgBucketName = loginSuccessMessage.jssImgBucketName;
                jssMessage.jssHostName = loginSuccessMessage.jssHostName;
                jssMessage.jssSercretkey = loginSuccessMessage.jssSercretkey;
                SessionManager.getInstance().jssConfig = jssMessage;
                ClientConfig.getInstance().setHostConfig(jssMessage.jssHostName, "1000");
                ServiceConfig storageConfig = new ServiceConfig(jssMessage.jssAccessKey, jssMessage.jssSercretkey);
                DefaultRestClient restClient = new DefaultRestClient(storageConfig);
                SessionManager.getInstance().storageClient = restClient;
                DateUtils.setServerTime(jssMessage.serverTime);
    	        this.dispatchMessage(loginSuccessMessage, 34);
    	        break;
    	    case 33:
    	        OrderNoticeMessage orderNoticeMessage = (OrderNoticeMessage) b.getSerializable("jd_im_msg");
    	        this.dispatchMessage(orderNoticeMessage, 33);
    	        break;
    	    case 30:
    	        // Code 30 is accepted and ignored, while unknown codes are logged as unrecognized.
    	        break;
    	    case 20:
    	        Logger.info(TAG, "JDSellerService.ORDER_MESSAGE_ACTION");
    	        OrderMessage orderMessage = (OrderMessage) b.getSerializable("jd_im_msg");
    	        this.dispatchMessage(orderMessage, 20);
    	        break;
    	    case 31:
    	        // Listeners get a null message; dispatchMessage lets this code through.
    	        this.dispatchMessage(null, 31);
    	        break;
    	    default:
    	        Logger.info(TAG, "不可识别的消息...");
    	}
	}

}
