/*
 * Keeps a seller's chat connection alive as an Android service: it logs in through a route task,
 * opens a socket through SocketManager, parses each incoming JSON frame, stores chats and notices
 * in the database, and relays results to the app's screens as package-scoped broadcasts. Control
 * enters in three ways: start intents from the UI (onStartCommand, which first passes every intent
 * through onStart for network and screen actions), route-task callbacks (onConnected,
 * onConnectFailed), and socket callbacks (onMessage, onResponse, onDisconnect, onException).
 * Shared state lives in the ServiceSettings singleton (connectionState, autoLoginEnabled,
 * credentials, session token) and in the socketManager field, which teardown paths close and set
 * to null. A fresh login runs startLogin, then onConnected, then connect, and finally a type-18
 * frame that leads to onLoginSuccess. Retries are delayed handler messages, and startLogin and
 * connect clear them before they act.
 */
package com.jd.im.seller.server;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.jd.im.seller.R;
import com.jd.im.seller.NotificationHelper;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.GroupEntity;
import com.jd.im.seller.entity.UserEntity;
import com.jd.im.seller.error.ChainedException;
import com.jd.im.seller.error.CodeException;
import com.jd.im.seller.error.FlaggedException;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.message.CatalogMessage;
import com.jd.im.seller.message.ChatInfo;
import com.jd.im.seller.message.ChatSessionMessage;
import com.jd.im.seller.message.ChatStateMessage;
import com.jd.im.seller.message.EmptyMessage;
import com.jd.im.seller.message.FailureMessage;
import com.jd.im.seller.message.HistoryMessage;
import com.jd.im.seller.message.JssConfigMessage;
import com.jd.im.seller.message.LoginSuccessMessage;
import com.jd.im.seller.message.MultiChatMessage;
import com.jd.im.seller.message.OrderNoticeMessage;
import com.jd.im.seller.message.PresenceWaiterMessage;
import com.jd.im.seller.message.ReadNoticeMessage;
import com.jd.im.seller.message.SendWebMessage;
import com.jd.im.seller.message.ServerMessage;
import com.jd.im.seller.message.SessionInfo;
import com.jd.im.seller.message.SessionMessage;
import com.jd.im.seller.message.StatusMessage;
import com.jd.im.seller.message.UnifiedNoticeMessage;
import com.jd.im.seller.message.UserGroupMessage;
import com.jd.im.seller.message.ReceiptMessage;
import com.jd.im.seller.receiver.ScreenBroadcastReceiver;
import com.jd.im.seller.utils.AppVersionUtil;
import com.jd.im.seller.utils.CacheUtils;
import com.jd.im.seller.utils.ChatTextUtils;
import com.jd.im.seller.utils.DeviceInfo;
import com.jd.im.seller.utils.JDToolkit;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.NetworkStatusManager;
import com.jd.im.seller.utils.SettingsStore;
import com.jd.im.seller.utils.VibratorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Implements the route-task and socket callback interfaces so those components can call back into
 * the service. onCreate registers the instance with SocketManager as both socket listener and
 * message handler, and onDestroy unregisters it.
 */
@SuppressLint("HandlerLeak")
public class JDSellerService extends Service implements ReplyCallback, ConnectionCallback, SocketListener {
    /**
     * Stays null until onCreate assigns the ServiceSettings singleton. The handlers below
     * dereference it without a check, so they rely on onCreate having run first.
     */
    ServiceSettings settings;
    static final String TAG = JDSellerService.class.getSimpleName();

    /**
     * Extra key for the int "what" code that goes with every broadcast. Receivers use this code to
     * tell how to read the "jd_im_msg" payload, which is an int for some codes and a serializable
     * message for others.
     */
    private final String serviceToClientKey = "SERVICE_TO_CLINET_KEY";
    /**
     * Broadcast action for every message to the UI. Each send also calls setPackage, so only this
     * app's own receivers get it.
     */
    private final String broadcastAction = "jd_cc_broadcast";

    /**
     * Written when onStart handles the network intents. Read in onConnected and onDisconnect to
     * decide whether to open a socket or schedule a retry.
     */
    volatile boolean networkAvailable;

    /**
     * Registered in onCreate with screenFilter and unregistered in onDestroy.
     */
    private ScreenBroadcastReceiver screenReceiver;
    /**
     * Lists the three screen actions that onStart dispatches on: off, on, and user unlock.
     */
    private IntentFilter screenFilter;

    /**
     * Holds the vibrate and sound choices. onCreate copies them into settings, and start commands
     * 11 and 12 write them back.
     */
    private SettingsStore notificationSettings;

    /**
     * Cleared only by failure body codes 88, 102 and 106, and set again by a successful type-18
     * login. While false, onException broadcasts nothing, and onDisconnect returns early in its
     * no-network or no-auto-login branch instead of scheduling a retry.
     */
    private boolean reconnectEnabled;
    /**
     * Set by cancel command 10 and cleared by doLogin. While true, onConnected skips creating a
     * socket but still releases loginTask.
     */
    boolean loginCancelled;
    /**
     * Decides whether handleMessageInThread broadcasts the parsed frame. It is reset to true for
     * each frame, and only types 9 and 15 clear it.
     */
    private boolean sendToUi;

    /**
     * Non-null only between startHeartbeat and stopHeartbeat. Each start cancels the previous
     * timer first.
     */
    private Timer heartbeatTimer;

    /**
     * Non-null while a ClientRouteTask is in flight. startLogin will not start a second one until
     * onConnected, onConnectFailed, or a cancel clears this field.
     */
    private ClientRouteTask loginTask;
    /**
     * Null means there is no connection object. In that case connect does nothing, and
     * handleOutgoingMessage reports an unknown error and schedules retry message 18.
     */
    volatile SocketManager socketManager;
    /**
     * Receives the delayed what codes 17 and 18 and runs delayedCheckTask. onDestroy clears
     * everything still pending on it.
     */
    Handler handler;

    /**
     * Posted 2 seconds after login success, screen on, and unlock. Start command 16 removes it if
     * it has not run yet.
     */
    private Runnable delayedCheckTask;

    /**
     * Sets the defaults that hold before onCreate. Network is assumed available, reconnecting and
     * UI broadcasts start enabled, and settings is left null until onCreate loads it.
     */
    public JDSellerService() {
        settings = null;
        loginCancelled = false;
        networkAvailable = true;
        screenReceiver = new ScreenBroadcastReceiver();
        reconnectEnabled = true;

        screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);

        sendToUi = true;
        handler = new ServiceHandler(this);
        delayedCheckTask = new ClientCheckRunnable(this);
    }

    /**
     * Upserts the session's ChatInfo when the message carries one, then saves the message itself.
     * handleChatMessage stores the returned long as message.timestamp. Messages without ChatInfo
     * skip the lookup entirely.
     */
    private long saveChatMessage(SendWebMessage message) {
        if (message.chatInfo != null) {
            ChatInfo info = SellerDbHelper.getInstance().
                    getChatInfo(message.sessionId);
            if (info != null) {
                Logger.info(TAG, "ChatInfo already exist!");
                // Copying the stored row's dbId and sid onto the incoming ChatInfo makes
                // updateChatInfo target the existing row instead of adding a second one for the
                // same session.
                message.chatInfo.dbId = info.dbId;
                message.chatInfo.sid = info.sid;
                SellerDbHelper.getInstance().updateChatInfo(message.chatInfo);
            } else {
                Logger.info(TAG, "Already to save ChatInfo!");
                SellerDbHelper.getInstance().saveChatInfo(message.sessionId, message);
            }
        }

        return SellerDbHelper.getInstance().saveMessage(message);
    }

    /**
     * Uses the same "jd_im_msg" key that broadcastClientMessage uses for serializable messages, so
     * receivers must read it as an int. The what code tells them to, as with 4097 and 4098 for
     * connection-state reports.
     */
    private void broadcastIntMessage(int code, int what) {
        Intent toClient = new Intent(broadcastAction);

        Bundle bundle = new Bundle();
        bundle.putInt("jd_im_msg", code);
        toClient.putExtra(serviceToClientKey, what);
        toClient.putExtras(bundle);
        toClient.setPackage(getPackageName());
        sendBroadcast(toClient);
    }

    /**
     * The other notice handlers follow the same pattern. Store the notice as unread, then give
     * feedback. The LED flashes only while the screen is off.
     */
    private void handleUnifiedNotice(UnifiedNoticeMessage message) {
        Logger.info(TAG, "handlerUnifiedNoticeMessage() ---->");
        if (message != null) {
            Logger.info(TAG, "统一外部消息: " + message.toString());

            message.readStatus = 0;
            SellerDbHelper.getInstance().addProductNotice(message);

            if (settings.screenOff) {
                flashNotificationLed();
            }

            if (settings.soundEnabled) {
                settings.playSound();
            }

            if (settings.vibrateEnabled) {
                VibratorUtils.vibrate(this, 500L);
            }

            updateNotification();
        }
    }

    /**
     * Rebuilds the stored groups for message.groupType. It first deletes every group of that type,
     * then re-adds each catalog entry and replaces its users. A null or empty group list returns
     * before the delete, so the stored groups stay as they were.
     */
    private void handleSessionList(UserGroupMessage message) {
        if (message != null && message.customServiceGroups != null && message
                .customServiceGroups.size() > 0) {
            SellerDbHelper.getInstance().deleteGroup(message.groupType);

            List<UserEntity> users = new ArrayList<UserEntity>();
            // Null entries are skipped, so one missing catalog entry does not stop the rest of the
            // list from being stored.
            for (CatalogMessage customer : (ArrayList<CatalogMessage>) message.customServiceGroups) {
                if (customer == null) {
                    continue;
                }

                GroupEntity entity = new GroupEntity();
                entity.groupId = customer.id;
                entity.groupName = customer.key;
                entity.sellerName = settings.userName;
                entity.type = message.groupType;
                entity.status = customer.count;
                entity.workTime = customer.url;

                // This check runs after the entity is filled but before it is stored. An entry
                // with a null key therefore stores neither its group nor its users.
                if (entity.groupName == null) {
                    continue;
                }

                SellerDbHelper.getInstance().addGroup(entity);

                if (customer.items != null
                        && customer.items.size() > 0) {
                    // One list is reused across groups. Clearing it keeps the previous group's
                    // users out of this group's batch.
                    users.clear();
                    for (SessionInfo item : (ArrayList<SessionInfo>) customer.items) {
                        if (item == null) {
                            continue;
                        }

                        UserEntity user = new UserEntity();
                        user.to = customer.title;
                        user.pin = item.name;
                        // The display name falls back to the pin. For example, name "a" with desc
                        // null gives a user named "a", while desc "b" gives "b".
                        if (item.desc == null) {
                            user.name = item.name;
                        } else {
                            user.name = item.desc;
                        }
                        user.status = item.extra;
                        user.group = customer.key;
                        user.groupId = customer.id;
                        user.presence = item.priority;
                        user.onlineWeb = item.kind;
                        user.type = item.status;

                        users.add(user);
                    }

                    // Users are replaced per group name: the old rows go first, then the new
                    // batch. A group whose items are null or empty keeps whatever users it already
                    // had.
                    SellerDbHelper.getInstance().deleteUsersInGroup(entity.groupName);
                    SellerDbHelper.getInstance().addUsers(users);
                }
            }
        }
    }

    /**
     * Shares the feedback sequence of the other notice handlers, but stores only when hasMore is
     * true. A frame with hasMore false is not stored and gives no sound or vibration, yet
     * handleMessageInThread still broadcasts it with what 27.
     */
    private void handleSystemNotice(HistoryMessage message) {
        Logger.info(TAG, "handlerUnifiedNoticeMessage() ---->");
        if (message == null) {
            return;
        }

        if (!message.hasMore) {
            return;
        }

        Logger.info(TAG, "系统通知: " + message.toString());

        // Set to 0 before storing, as the other handlers do with readStatus.
        message.messageType = 0;
        SellerDbHelper.getInstance().addSystemNotices(message);

        if (settings.screenOff) {
            flashNotificationLed();
        }

        if (settings.soundEnabled) {
            settings.playSound();
        }

        if (settings.vibrateEnabled) {
            VibratorUtils.vibrate(this, 500L);
        }

        updateNotification();
    }

    /**
     * Same sequence as the unified notice handler, but stored through addOrderNotice. A null
     * message returns before any feedback.
     */
    private void handleOrderNotice(OrderNoticeMessage message) {
        Logger.info(TAG, "handlerOrderNoticeMessage() ---->");
        if (message == null) {
            return;
        }

        Logger.info(TAG, "订单通知: " + message.toString());

        message.readStatus = 0;
        SellerDbHelper.getInstance().addOrderNotice(message);

        if (settings.screenOff) {
            flashNotificationLed();
        }

        if (settings.soundEnabled) {
            settings.playSound();
        }

        if (settings.vibrateEnabled) {
            VibratorUtils.vibrate(this, 500L);
        }

        updateNotification();
    }

    /**
     * Stores a waiter's reception load and presence on the user row keyed by waiterName. It then
     * copies the same state onto the messages of that waiter's cached session id.
     */
    private void handleHistoryPage(PresenceWaiterMessage message) {
        UserEntity entity = new UserEntity();

        // Formats the load as current over maximum. For example, currentReceptNumber 3 and
        // maxReceptNumber 10 give "[3/10]".
        String status = String.format("[%d/%d]", message.currentReceptNumber, message.maxReceptNumber);

        entity.status = status;
        entity.presence = message.state;
        entity.pin = message.waiterName;

        SellerDbHelper.getInstance().updateUser(entity);

        SendWebMessage webMessage = new SendWebMessage();
        webMessage.sessionId = CacheUtils.getSessionId(message.waiterName);
        webMessage.sendState = message.state;

        SellerDbHelper.getInstance().updateMsgOnlineState(webMessage);
    }

    /**
     * The message's text field carries the session id here. A null message or null text is
     * ignored.
     */
    private void handleReadReceipt(SessionMessage message) {
        if (message == null || message.text == null) {
            return;
        }

        SendWebMessage webMessage = new SendWebMessage();
        webMessage.sessionId = message.text;
        // A true isAutoReply stores online state 1, and false stores 0.
        webMessage.sendState = message.isAutoReply ? 1 : 0;

        SellerDbHelper.getInstance().updateMsgOnlineState(webMessage);
    }

    /**
     * Reports a send result to the UI with what 25 and persists the state of the stored message,
     * keyed by its timestamp. A null message does neither.
     */
    private void sendChatStatus(SendWebMessage message, int status) {
        if (message != null) {
            StatusMessage respond = new StatusMessage();
            respond.sid = message.sessionId;
            respond.level = status;
            respond.timestamp = message.timestamp;
            respond.label = message.msgId;

            // Only status 1 is stored as 1. Every other value, such as 0 for a local failure or
            // any other server code passed in from onResponse, is stored as 2.
            SellerDbHelper.getInstance().updateMsgState(message.timestamp, status == 1 ? 1 : 2);

            broadcastClientMessage(respond, 25);
        }
    }

    /**
     * msg may be null, as when onResponse acknowledges a logout with what 31. The bundle then
     * carries a null serializable under the key.
     */
    private void broadcastClientMessage(BaseMessage msg, int what) {
        Intent toClient = new Intent(broadcastAction);

        Bundle bundle = new Bundle();
        bundle.putSerializable("jd_im_msg", msg);
        toClient.putExtra(serviceToClientKey, what);
        toClient.putExtras(bundle);
        toClient.setPackage(getPackageName());
        sendBroadcast(toClient);
    }

    /**
     * Clearing loginCancelled lets the coming onConnected proceed. The credentials are stored in
     * settings first, because startLogin builds the route task from them and onConnected later
     * passes them to the new SocketManager.
     */
    private void doLogin(String userId, String upassword) {
        Logger.info(TAG, "doLogin( " + userId + ")");

        loginCancelled = false;
        settings.userName = userId;
        settings.password = upassword;
        startLogin();
    }

    /**
     * Acts only when a socketManager already exists. Without one, it changes no state and sends no
     * broadcast, apart from clearing pending message 18.
     */
    void connect(boolean retryable) {
        Logger.info(TAG, "connect() --->, isReconnect: " + retryable);

        // Removes a pending retry so that a delayed 18 cannot start another login while this
        // connect is in progress.
        if (handler.hasMessages(18)) {
            handler.removeMessages(18);
        }

        if (socketManager != null) {
            Logger.debug(TAG, "connect(),closeSocket(), 操作异常:  ");
            socketManager.setReconnecting(retryable);

            // onConnected passes false for a freshly built manager, which gives state 3. onCreate
            // and the network_changed branch pass true to reopen a stored or kept manager, which
            // gives state 4. onDisconnect treats state 4 as a reconnect already in progress.
            if (retryable) {
                Logger.debug(TAG, "connect 正在重新与服务器建立链接。。ServiceSettings.LOGINING_RECONNECT_STATE");
                settings.connectionState = 4;
            } else {
                Logger.debug(TAG, "connect 正在与服务器建立链接。。(手动登录), settings.loginState = ServiceSettings.LOGINING_SOCKET_STATE");
                settings.connectionState = 3;
            }
            Logger.debug(TAG, "connect(), ServerMessage.SOCKET_CONNECTION_CODE");
            broadcastClientMessage(MessageFactory.createErrorMessage(
                    1026, "正在连接服务器"), 19);

            socketManager.connect();
        }
    }

    /**
     * Fills in a missing sender with the service's own user name, marks the message as incoming
     * and state 1, and saves it. The saved message is then used to update the session's online
     * state, followed by the same LED, sound, vibration and notification feedback as notices.
     */
    private void handleChatMessage(SendWebMessage message) {
        if (TextUtils.isEmpty(message.senderPin)) {
            message.senderPin = settings.userName;
        }

        message.isIncoming = true;
        message.sendState = 1;

        // Overwrites the message's timestamp with the value returned by the save. Callers that
        // broadcast the message afterwards, such as the type-15 batch loop, send the stored value.
        long timestamp = saveChatMessage(message);

        message.timestamp = timestamp;

        SellerDbHelper.getInstance().updateMsgOnlineState(message);

        if (settings.screenOff) {
            flashNotificationLed();
        }

        if (settings.soundEnabled) {
            settings.playSound();
        }

        if (settings.vibrateEnabled) {
            VibratorUtils.vibrate(this, 500L);
        }

        Logger.debug(TAG, "handlerChatMessage(), settings.isNotificationShow: " + settings.notificationsEnabled);
        updateNotification();
    }

    /**
     * Entry point for messages that the UI sends with start command 8.
     */
    private void handleFromClient(BaseMessage fromClientObject) {
        Logger.debug(TAG,"fromClientObject:===========>"+fromClientObject);
        handleOutgoingMessage(fromClientObject);
    }

    /**
     * Reports the current connectionState to the UI as an int with what 4098.
     */
    private void checkClientStatus() {
        Logger.info(TAG, "checkClientStatu() --->, settings.loginState: " + settings.connectionState);
        broadcastIntMessage(settings.connectionState, 4098);
    }

    /**
     * Tears down the session for an explicit logout, which arrives as an EmptyMessage. It tells
     * the server when logged in, drops the manager, wipes credentials and cache, sets state 7,
     * stops the heartbeat, and stops the service.
     */
    private void doLogout(BaseMessage message) {
        Logger.warn(TAG, "doLogout() --->,settings.loginState=ServiceSettings.LOGOUT_STATE,  " + message.toString());

        // Cleared first. With it false, updateNotification hides the notification and the
        // network_changed branch in onStart will not reconnect.
        settings.autoLoginEnabled = false;

        // While connecting, there is no confirmed session to notify, so the socket is only closed.
        // When logged in, the EmptyMessage is stamped with the session token and user name and
        // sent before the close. In any other state, the manager is dropped without either step.
        if (settings.isConnectingState()) {
            if (socketManager != null) {
                Logger.debug(TAG, "doLogout(),settings.isLogining(),closeSocket(), 操作异常:  ");
                socketManager.close();
            }
        } else {
            if (settings.isLoggedIn()) {
                message.sid = settings.sessionToken;
                message.from = settings.userName;

                if (socketManager != null) {
                    Logger.debug(TAG, "doLogout(),settings.isLoginSuccess(),closeSocket(), 操作异常:  ");
                    socketManager.sendMessage(message);
                    socketManager.close();
                }
            }
        }
        socketManager = null;

        settings.resetCredentials();
        // State 7 marks a logout. Start command 16 ignores notification toggles while the service
        // is in this state.
        settings.connectionState = 7;

        CacheUtils.clearCache();

        stopHeartbeat();

        // Asks the system to stop the service, which leads to onDestroy and its own teardown of
        // receivers, handler messages and notification.
        stopSelf();
        handler.sendEmptyMessageDelayed(17, 1800000L);
    }

    /**
     * Reports the current connectionState with what 4097. Start command 4096 triggers it, as do
     * screen-on and unlock.
     */
    private void checkServiceResponse() {
        Logger.info(TAG, "checkServiceResponse() --->");
        broadcastIntMessage(settings.connectionState, 4097);
    }

    /**
     * Sends a UI message over the socket, except that an EmptyMessage means logout. Sending
     * happens only while logged in. A failed send, or any attempt while not logged in, marks a
     * chat message as failed (status 0, stored as 2). Other message types are dropped silently in
     * those cases.
     */
    private void handleOutgoingMessage(BaseMessage message) {
        Logger.debug(TAG, "handleMessage() --->, message: " + message.toString());
        if (message instanceof EmptyMessage) {
            doLogout(message);
        } else {
            if (socketManager != null) {
                if (settings.isLoggedIn()) {
                    boolean isSent = socketManager.sendMessage(message);
                    if (!isSent) {
                        if (message instanceof SendWebMessage) {
                            sendChatStatus((SendWebMessage) message, 0);
                        }
                    }
                    Logger.debug(TAG, "聊天消息是否添加成功:" + isSent);
                } else {
                    if (message instanceof SendWebMessage) {
                        Logger.debug(TAG, "正在重新连接服务器的过程中，消息发送失败发送......");
                        sendChatStatus((SendWebMessage) message, 0);
                    }
                }
            } else {
                Logger.debug(TAG, "handleMessage(),出现manager==null, ServerMessage.UNKNOW_ERROR_CODE, settings.isNeedAutoLogin=" + settings.autoLoginEnabled + " ,10秒后重试");
                broadcastClientMessage(MessageFactory.createErrorMessage(
                        1024, getResources().getString(
                                R.string.unknow_error)), 19);
                // Without a manager, the message is not queued. The UI gets error 1024 with what
                // 19, and retry message 18 is posted for 10 seconds later.
                handler.sendEmptyMessageDelayed(18, 10000L);
            }
        }
    }

    private boolean isStaleRequest(String sid) {
        return false;
    }

    /**
     * Parses one socket frame, acts on it by type, and then broadcasts it to the UI with a
     * type-specific what code unless the type turned sendToUi off. An unparseable frame returns
     * before any broadcast.
     */
    private void handleMessageInThread(String jsonString) {
        BaseMessage msg = MessageFactory.parseMessage(jsonString);
        if (msg == null) {
            return;
        }

        // Types not listed below leave this at -1, but those frames are still broadcast, with what
        // -1.
        int what = -1;
        // Reset for each frame because the field is shared between calls.
        sendToUi = true;
        switch (msg.type) {
            case 1: {
                JssConfigMessage config = (JssConfigMessage) msg;
                // Saves the config before the broadcast, so a receiver reacting to what 21 finds
                // it already stored.
                config.saveConfig(this);

                what = 21;
            }
            break;
            case 2: {
                what = 20;
            }
            break;
            // The server-code cases change connection state. Every type-3 frame, including codes
            // not handled here, is still forwarded with what 19.
            case 3:
                what = 19;    // 服务器通信
                ServerMessage smsg = (ServerMessage) msg;
                switch (smsg.code) {
                    case 1:
                    // Codes 1 and 5 end the session for good. autoLoginEnabled false blocks
                    // auto-reconnect, and the manager is discarded.
                    case 5: // 重复登录
                        settings.autoLoginEnabled = false;
                        settings.connectionState = 0;

                        Logger.warn(TAG, "重复登陆: ServiceSettings.UNLOGIN_STATE");
                        settings.resetCredentials();
                        if (socketManager != null) {
                            Logger.debug(TAG, "SERVER_REPEAT_LOGIN_CODE,  manager.closeSocket()");
                            socketManager.close();
                        }
                        socketManager = null;
                        break;
                    // Drops the manager and restarts the full route login, which also generates a
                    // new session token.
                    case 500: // 网络断开
                        if (socketManager != null) {
                            Logger.debug(TAG, "SERVER_NETWORK_DISCONNECT_CODE,  manager.closeSocket()");
                            socketManager.close();
                        }
                        socketManager = null;

                        startLogin();
                        updateNotification();
                        break;
                    default:
                        break;
                }
                break;
            case 4: // 聊天消息
                what = 18;
                handleChatMessage((SendWebMessage) msg);
                break;
            case 5: {
                what = 22;
                SessionMessage readReceiptMessage = (SessionMessage) msg;
                handleReadReceipt(readReceiptMessage);
                break;
            }
            case 6: {
                what = 17;
                UserGroupMessage groupMessage = (UserGroupMessage) msg;
                handleSessionList(groupMessage);
            }
            break;
            case 7: {
                what = 23;
                PresenceWaiterMessage presenceWaiterMessage = (PresenceWaiterMessage) msg;
                handleHistoryPage(presenceWaiterMessage);
                break;
            }
            // Reconnect result. On success, it sets state 5, re-enables auto-login and confirms
            // the login on the manager, keeping the existing session token. A failed result only
            // logs but is still forwarded with what 26.
            case 8:     // 重连结果
                if (((ReadNoticeMessage) msg).isSent) {
                    settings.connectionState = 5;
                    settings.autoLoginEnabled = true;

                    if (socketManager != null) {
                        socketManager.setLoginConfirmed(true);
                    }
                    Logger.debug(TAG, "用户重连服务成功, settings.loginState = ServiceSettings.LOGIN_SUCCESS_STATE");
                    updateNotification();
                } else {
                    Logger.debug(TAG, "用户重连服务未知");
                }
                what = 26;
                break;
            // Replaces the user's stored quick replies: the old rows are deleted, then the new set
            // is added. With no user name both steps are skipped. The frame itself is not
            // broadcast.
            case 9:
                sendToUi = false;
                // 快捷回复同步
                if (!TextUtils.isEmpty(settings.userName)) {
                    SellerDbHelper.getInstance().deleteQuickReplyMsgs(settings.userName);
                }

                Logger.debug(TAG, "Save to ReplyMessage");
                what = 24;
                ChatSessionMessage result = (ChatSessionMessage) msg;
                if (!TextUtils.isEmpty(settings.userName)) {
                    SellerDbHelper.getInstance().addQuickReplyMsgs(result,
                            settings.userName);
                }
                break;
            case 11:
                what = 27;
                handleSystemNotice((HistoryMessage) msg);
                break;
            // Points the current manager at the host in receiptId on fixed port 6180, then closes
            // and drops it. Without a manager, the switch request is ignored but still broadcast
            // with what 29.
            case 14: {         // 切换服务器
                what = 29;
                ReceiptMessage switchHostMessage = (ReceiptMessage) msg;
                Logger.debug(TAG, "准备切换服务器:" + switchHostMessage.receiptId);
                if (socketManager != null) {
                    socketManager.setServer(switchHostMessage.receiptId, 6180);
                    Logger.debug(TAG, "TRACKER_TYPE,manager.setCanceled(true), manager.closeSocket()");
                    socketManager.close();
                    socketManager = null;
                }
                break;
            }
            // Stores each chat of the batch and broadcasts it on its own with what 18, the code
            // used for single chats. The batch frame itself is not broadcast. A null or empty list
            // does nothing.
            case 15: {
                sendToUi = false;
                what = 30;
                MultiChatMessage multiMessage = (MultiChatMessage) msg;
                ArrayList<SendWebMessage> messages = multiMessage.msgs;
                if (messages != null && messages.size() > 0) {
                    for (SendWebMessage webMessage : messages) {
                        handleChatMessage(webMessage);

                        broadcastClientMessage(webMessage, 18);
                    }
                }
                break;
            }
            case 16:
                what = 33;
                handleOrderNotice((OrderNoticeMessage) msg);
                break;
            case 17:
                what = 32;
                handleUnifiedNotice((UnifiedNoticeMessage) msg);
                break;
            // Login confirmation. The socket-side setup runs only when not yet logged in: it sets
            // state 5, takes the new sid as session token, sends the login JSON, and marks the
            // login confirmed. onLoginSuccess runs for every such frame, so each one restarts the
            // heartbeat and overwrites the stored auto-login entry.
            case 18: { // 验证消息
                LoginSuccessMessage loginMsg = (LoginSuccessMessage) msg;
                Logger.debug(TAG, "用户验证成功, settings.loginState=:" + settings.connectionState);
                // Skipping this block when already logged in keeps a repeated confirmation from
                // sending a second login JSON.
                if (!settings.isLoggedIn()) {
                    settings.connectionState = 5;
                    settings.autoLoginEnabled = true;

                    reconnectEnabled = true;

                    if (socketManager != null) {
                        settings.sessionToken = loginMsg.sid;

                        socketManager.setUserId(settings.sessionToken);
                        socketManager.sendJson(MessageFactory.createLoginJson(settings.sessionToken,
                                settings.userName, settings.version));
                        socketManager.setLoginConfirmed(true);
                    }

                    Logger.debug(TAG, "用户登陆成功, settings.loginState=ServiceSettings.LOGIN_SUCCESS_STATE");
                    updateNotification();
                }
                onLoginSuccess(loginMsg);
                what = 34;
                break;
            }
            // Only body codes 88, 102 and 106 end the session. They also clear reconnectEnabled,
            // so later disconnects schedule no retries. Any other body code is just forwarded with
            // what 35.
            case 19: //  Failure 类
                Logger.debug(TAG, "--------FAILURE_MESSAGE_TYPE-----------");

                what = 35;
                FailureMessage failureMsg = (FailureMessage) msg;
                if (failureMsg != null) {
                    switch(failureMsg.bodyCode) {
                        case 88:
                        case 102:
                        case 106:
                            settings.autoLoginEnabled = false;

                            reconnectEnabled = false;

                            settings.connectionState = 0;

                            Logger.warn(TAG, "FAILURE_MESSAGE_TYPE: ServiceSettings.UNLOGIN_STATE");
                            settings.resetCredentials();

                            if (socketManager != null) {
                                Logger.debug(TAG, "FAILURE_MESSAGE_TYPE,  manager.closeSocket()");
                                socketManager.close();
                            }
                            socketManager = null;
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

        // Every frame that survives parsing reaches this point unless its type cleared sendToUi.
        if (sendToUi) {
            broadcastClientMessage(msg, what);
        } else {
            Logger.debug(TAG, "消息没有必要发送到界面处理");
            Logger.debug(TAG, "消息没有必要发送到界面处理,msg: " + msg.toString());
        }
    }

    /**
     * Starts the route/auth phase (state 2) and cancels pending delayed messages 17 and 18. A new
     * session token is generated on every call. At most one ClientRouteTask runs at a time.
     * loginTask is cleared in onConnected, onConnectFailed and on cancel, and until then no new task is
     * started.
     */
    final void startLogin() {
        settings.connectionState = 2;

        Logger.warn(TAG, "doLogin(): ServiceSettings.LOGINING_AUTH_STATE");
        if (handler.hasMessages(17)) {
            handler.removeMessages(17);
        }
        if (handler.hasMessages(18)) {
            handler.removeMessages(18);
        }

        settings.sessionToken = ChatTextUtils.generateUniqueId();
        // If a task is already running, no new one starts. That task was built with the earlier
        // token, while settings now holds the new one, and onConnected passes the settings value
        // to the new SocketManager.
        if (loginTask == null) {
            loginTask = new ClientRouteTask(settings.sessionToken, settings.userName,
                    settings.version, settings.password, this);
            loginTask.start();
        }
    }

    /**
     * Starts a fixed-rate heartbeat and submits one diagnosis upload per call. Stopping first
     * keeps repeated login successes from stacking timers.
     */
    private void startHeartbeat() {
        stopHeartbeat();

        heartbeatTimer = new Timer();
        // 30 * 60 * 1000 = 1,800,000 ms. The first beat comes 30 minutes after login, and the
        // following beats come every 30 minutes.
        heartbeatTimer.scheduleAtFixedRate(new HeartbeatTask(this), 30 * 60 * 1000L,
                30 * 60 * 1000L);

        TaskExecutor.execute(new DiagnosisUploadTask());
    }

    /**
     * Safe to call repeatedly: it does nothing when no timer is running, and it sets the field to
     * null after cancelling.
     */
    private void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    /**
     * Called when the screen turns off. Any exception is logged and swallowed, so the rest of
     * onStart still runs.
     */
    private void changeToForeground() {
        try {
            // 将服务设置为前台运行
            startForeground(0, null);
            Logger.debug(TAG, "changeToForeground将服务设置为前台运行");
        } catch (Exception e) {
            Logger.debug(TAG, "Android 2.0以下不支持", e);
        }
    }

    /**
     * Called when the screen turns on. Exceptions are logged and ignored, as in
     * changeToForeground.
     */
    private void restoreBackground() {
        try {
            // 将服务恢复为后台运行
            stopForeground(true);
            Logger.debug(TAG, "restoreBackground将服务恢复为后台运行");
        } catch (Exception e) {
            Logger.debug(TAG, "Android 2.0以下不支持", e);
        }
    }

    /**
     * Posts a notification without a title whose only visible effect is a blue LED, lit 500 ms and
     * dark 1000 ms. The fixed id 1024 means each call replaces the previous LED notification
     * instead of adding a new one.
     */
    @SuppressLint("NewApi")
    private void flashNotificationLed() {
        Intent clickIntent = new Intent();
        PendingIntent pendingClickIntent = PendingIntent.getActivity(this, 0, clickIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        int id = 1024;
        Notification notification = null;
        // Newer platforms build the notification through Notification.Builder. Older ones set the
        // LED fields and FLAG_SHOW_LIGHTS directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle(null);
            builder.setLights(Color.BLUE, 500, 1000);
            notification = builder.build();
            notification.contentIntent = pendingClickIntent;
        } else {
            notification = new Notification();

            notification.ledARGB = Color.BLUE;
            notification.ledOnMS = 500;         // 闪光时间，毫秒
            notification.ledOffMS = 1000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.setLatestEventInfo(this, null, null, pendingClickIntent);
        }

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }

    /**
     * Hidden when notifications are off, when logged out (state 0) or when auto-login is
     * off. Otherwise the badge shows the unread total capped as text. For example, 120 shows
     * "99+", 7 shows "7", and 0 shows the plain status notification with the user name.
     */
    public void updateNotification() {
        Logger.debug(TAG, "showNotification(), isShow: " + settings.notificationsEnabled + ", settings.loginState: " + settings.connectionState
                + ", isNeedAutoLogin: " + settings.autoLoginEnabled);
        if (!settings.notificationsEnabled || settings.connectionState == 0
                || !settings.autoLoginEnabled) {
            NotificationHelper.cancelNotification(this);
            return;
        }

        // NetworkStatusManager receives the state only when the notification is shown. The hide
        // path returns before this line.
        NetworkStatusManager.getInstance().setNetworkStatus(settings.connectionState);

        // The badge counts two sources from settings: total unread notices and unread chat
        // messages.
        int totalCount = settings.getTotalUnreadCount() + settings.getUnreadMessageCount();
        if (totalCount > 99) {
            NotificationHelper.showNewStyleNotification(this, null, "京东咚咚",
                    "京东咚咚有了新的消息!", "99+");
        } else if (totalCount > 0 && totalCount <= 99) {
            NotificationHelper.showNewStyleNotification(this, null, "京东咚咚",
                    "京东咚咚有了新的消息!", totalCount + "");
        } else {
            NotificationHelper.showRunningNotification(this, null, settings.userName);
        }
    }

    /**
     * Runs for each type-18 frame. It adopts the user and token from the message, tells the UI
     * with code 1036 and what 19, saves the auto-login entry, starts the heartbeat, and schedules
     * the client check. A null msg keeps the current user and token.
     */
    public void onLoginSuccess(BaseMessage msg) {
        Logger.info(TAG, "登陆连接成功，发消息通知界面。。settings.loginState: "
                + settings.connectionState);
        if (msg != null) {
            LoginSuccessMessage loginMessage = (LoginSuccessMessage) msg;
            settings.userName = loginMessage.toUser;
            settings.sessionToken = loginMessage.sid;
        }

        ServerMessage sm = MessageFactory.createErrorMessage(
                1036, "登陆成功");
        sm.extraInfo = settings.userName;
        broadcastClientMessage(sm, 19);

        // The name is written to notificationSettings only above API level 10.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (notificationSettings != null) {
                notificationSettings.setName(settings.userName);
            }
        }

        UserEntity entity = new UserEntity();
        entity.pin = settings.userName;
        // Stored encrypted with JDToolkit. onCreate decrypts it to log in again after the service
        // restarts.
        entity.password = JDToolkit.encryptString(settings.password);
        entity.sid = settings.sessionToken;
        entity.host = settings.serverHost;
        entity.port = settings.serverPort;

        SellerDbHelper.getInstance().saveAutoLoginEntity(entity);

        // Each login success restarts the heartbeat. A second success replaces the timer rather
        // than adding one.
        startHeartbeat();

        handler.postDelayed(delayedCheckTask, 2000L);
        checkClientStatus();
    }

    /**
     * Only logs. The service treats a login as complete only when the type-18 frame arrives.
     */
    @Override
    public void onConnect(String sid) {
        Logger.info(TAG, "onConnection(), Socket链接");
    }

    /**
     * statusCode is not used. Every frame goes straight to handleMessageInThread.
     */
    @Override
    public void onMessage(String json, int statusCode) {
        Logger.info(TAG, "onHandlerMessageInThread  --->" + json);
        handleMessageInThread(json);
    }

    /**
     * Handles the server's result for one sent message. Chat messages get their state through
     * sendChatStatus using the server code. A logout acknowledgement is broadcast as what 31 with
     * a null payload. Other message types are ignored.
     */
    @Override
    public void onResponse(String sid, BaseMessage message, int code) {
        Logger.debug(TAG, "发送消息的内容。。。" + message);
        if (message != null
                && !isStaleRequest(sid)) {
            if (message instanceof SendWebMessage) {
                sendChatStatus((SendWebMessage) message, code);
            } else if (message instanceof EmptyMessage) {
                broadcastClientMessage(null, 31);
            }
        } else {
            Logger.debug(TAG, "onSendResult,不是同一次请求 消息被抛弃 token="
                    + sid + "   sid=" + settings.sessionToken + " 或者消息为null");
        }
    }

    /**
     * Result of the route task. If a cancel or loss of network happened meanwhile, no socket is
     * opened, but loginTask is still released.
     */
    @Override
    public void onConnected(String token, String userId, String password, String host, int port) {
        Logger.debug(TAG, "onLocationResult()--->");
        if (isStaleRequest(token)) {
            Logger.debug(TAG, "定位登录验证成功返回不是同一次请求，消息被抛弃");
            return;
        }

        // Checked at callback time, so a cancel (command 10) or network_unavailable intent that
        // arrives while the task runs still prevents the socket.
        if (!loginCancelled && networkAvailable) {
            if (!TextUtils.isEmpty(userId)) {
                settings.userName = userId;
            }

            if (socketManager != null) {
                Logger.debug(TAG, "onLocationResult(), manager.closeSocket()");
                socketManager.close();
                socketManager = null;
            }

            // A host and a positive port are both required. For example, an empty host or port 0
            // gets error 1024, opens no socket, and leaves connectionState at 2 from startLogin.
            if (!TextUtils.isEmpty(host) && port > 0) {
                Logger.debug(TAG, "成功  服务器域名:" + host + "   端口号:" + port + "   pin: " + userId);
                settings.serverHost = host;
                settings.serverPort = port;

                Logger.debug(TAG, "onLocationResult(), new SocketManager()---------");
                socketManager = new SocketManager();
                socketManager.setLoginInfo(settings.serverHost, settings.serverPort,
                        settings.sessionToken, settings.userName, settings.password);
                // Passing false moves to state 3, the first-connect state.
                connect(false);
            } else {
                Logger.debug(TAG, "onValidateResult(), ServerMessage.UNKNOW_ERROR_CODE");
                broadcastClientMessage(MessageFactory.createErrorMessage(
                        1024, getResources().getString(
                                R.string.unknow_error)), 19);
            }
        }

        // Released on every path past the stale check, so the next startLogin can start a fresh
        // task.
        loginTask = null;
    }

    /**
     * Only informs the UI and changes no state. Retries come from onDisconnect.
     */
    @Override
    public void onException(String sid, Throwable exception) {
        Logger.debug(TAG, "onError(), loginState=" + settings.connectionState);
        if (isStaleRequest(sid)) {
            Logger.debug(TAG, "onError, 不是同一次请求 消息被抛弃 token="
                    + sid + "   sid=" + settings.sessionToken);
            return;
        }

        // ChainedException, and FlaggedException marked retryable, give 1035. A non-retryable
        // FlaggedException gives 1038. Other exception types, or any exception while
        // reconnectEnabled is false, broadcast nothing.
        if (exception instanceof ChainedException && reconnectEnabled) {
            Logger.error(TAG, "onError(), ServerMessage.SOCKET_CLOSE_CODE, Socket出现异常"
                    + socketManager, exception);
            broadcastClientMessage(
                    MessageFactory.createErrorMessage(1035,
                            "连接服务器失败，请检查网络"), 19);
        } else if (exception instanceof FlaggedException && reconnectEnabled) {
            FlaggedException flag = (FlaggedException) exception;
            if (flag.getRetryable()) {
                Logger.debug(TAG, "onError(), ServerMessage.SOCKET_CLOSE_CODE, 重连失败");
                broadcastClientMessage(
                        MessageFactory.createErrorMessage(1035,
                                "连接服务器失败，请检查网络"), 19);
            } else {
                Logger.debug(TAG, "onError(), 手动登录失败 重连失败 ");
                broadcastClientMessage(
                        MessageFactory.createErrorMessage(1038,
                                "连接服务器失败，请检查网络"), 19);
            }
        }
    }

    /**
     * Chooses how to recover after the socket closes. With no network or no auto-login, it
     * schedules a retry unless reconnecting is disabled. When not connecting, it drops the manager
     * and retries. While connecting, it retries except in reconnect state 4.
     */
    @Override
    public void onDisconnect(String sid) {
        Logger.info(TAG, "onClose(), Socket 断开连接");
        if (isStaleRequest(sid)) {
            Logger.debug(TAG, "onClose, 不是同一次请求 消息被抛弃 token="
                    + sid + "   sid=" + settings.sessionToken);
            return;
        }

        Logger.info(TAG, "onClose(), isNetWorkAvailable: " + networkAvailable);
        // Network down or auto-login off: go back to state 2 and retry (what 18) in 10 seconds,
        // unless a final failure disabled reconnecting.
        if (!networkAvailable || !settings.autoLoginEnabled) {
            if (!reconnectEnabled) {
                return;
            }
            settings.connectionState = 2;
            Logger.info(TAG, "onClose(), ServerMessage.LOGINING_AUTH_STATE，10秒后重试");
            if (socketManager != null) {
                socketManager.stopThreads();
            }
            socketManager = null;

            broadcastClientMessage(
                    MessageFactory.createErrorMessage(1035,
                            "服务器连接已断开,10s后重连..."), 19);
            handler.sendEmptyMessageDelayed(18, 10000L);
            return;
        }

        // Network and auto-login are both fine here. Any state that is not a connecting one goes
        // back to 2 and retries in 10 seconds with a fresh login, after the manager's threads are
        // stopped.
        if (!settings.isConnectingState()) {
            Logger.debug(TAG, "尝试重新建立连接......");

            settings.connectionState = 2;
            if (socketManager != null) {
                socketManager.stopThreads();
            }
            socketManager = null;

            Logger.debug(TAG, "onClose(),ServerMessage.SOCKET_CLOSE_CODE,重新走登陆流程......"
                    + socketManager + " 10秒后重试");

            broadcastClientMessage(
                    MessageFactory.createErrorMessage(1035,
                            "服务器连接已断开,自动重连..."), 19);

            handler.sendEmptyMessageDelayed(18, 10000L);
        } else {
            // In reconnect state 4, it only reports "connecting": the manager is kept and no retry
            // is scheduled.
            if (settings.connectionState == 4) {
                Logger.debug(TAG, "onClose(),ServerMessage.SOCKET_CONNECTION_CODE, 正在连接......");
                broadcastClientMessage(
                        MessageFactory.createErrorMessage(1026,
                                "正在连接服务器..."), 19);
            } else {
                Logger.debug(TAG, "onClose(),ServerMessage.SOCKET_CONNECTION_CODE, 正在连接......"
                        + socketManager + " 10秒后重试");
                // Outside state 4, the manager reference is dropped without stopping its threads,
                // and message 18 retries in 10 seconds.
                socketManager = null;
                broadcastClientMessage(
                        MessageFactory.createErrorMessage(1026,
                                "正在连接服务器..."), 19);
                handler.sendEmptyMessageDelayed(18, 10000L);
            }
        }
    }

    /**
     * The route login failed. The service returns to state 0 and releases loginTask so that a
     * later startLogin can run.
     */
    @Override
    public void onConnectFailed(String token, Throwable exception) {
        if (isStaleRequest(token)) {
            Logger.debug(TAG, "定位登录验证出现异常不是同一次请求，消息被抛弃");
            return;
        }
        settings.connectionState = 0; // 未登录状态
        Logger.warn(TAG, "onValidateError: ServiceSettings.UNLOGIN_STATE");
        // Only a CodeException reaches the UI, carrying its own code and message as the error. Any
        // other exception type changes only the state.
        if (exception instanceof CodeException) {
            Logger.error(TAG, "登陆验证出错", exception);
            CodeException ce = (CodeException) exception;
            broadcastClientMessage(
                    MessageFactory.createErrorMessage(ce.getCode(), ce.getMessage()),
                    19);
        }

        loginTask = null;
    }

    /**
     * Only logs. A socket being open does not count as logged in.
     */
    @Override
    public void onSocketReady(String sid) {
        Logger.info(TAG, "onSuccess(), Socket 连接成功");
    }

    /**
     * Returns null, so clients cannot bind. They reach the service through start intents and hear
     * back through broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "onBind() --->");
        return null;
    }

    /**
     * Sets up logging, callback registration, device info and settings, then restores a saved
     * login if there is one. super.onCreate is called last.
     */
    @Override
    public void onCreate() {
        String logPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        Logger.enabled = true;
        if(ChatConfig.debugMode) {
            Logger.enabled = true;
            Logger.init(true, logPath, false);
        } else {
            Logger.enabled = true;
            Logger.init(true, logPath, false);
        }

        Logger.debug(TAG, "V3.0.3 新版登录: JDSellerService执行了onCreate(), pid: " + android.os.Process.myPid());

        // Registered before any connect below, so the first callbacks already reach this service.
        SocketManager.addSocketListener(this);
        SocketManager.addMessageHandler(this);

        DeviceInfo.init(this);

        settings = ServiceSettings.getInstance();
        // The client version string is "android-shop-" followed by the app's version name.
        // startLogin and the login JSON send it to the server.
        settings.version = String.format("android-shop-%s", AppVersionUtil.getVersionName(this));

        notificationSettings = new SettingsStore(this, ChatConfig.userKey);

        settings.vibrateEnabled = notificationSettings.getVibrator() == 1;
        settings.soundEnabled = notificationSettings.getSound() == 1;

        settings.initSoundPlayer(this);

        settings.getTotalUnreadCount();
        settings.getUnreadMessageCount();

        registerReceiver(screenReceiver, screenFilter);

        // A saved entry exists only after an earlier onLoginSuccess. With none, the service starts
        // without logging in and waits for command 100.
        UserEntity newEntity = SellerDbHelper.getInstance().getAutoLoginEntity();
        if (newEntity != null) {
            Logger.debug(TAG, "onCreate(), entity!=null");
            settings.autoLoginEnabled = true;
            // With a stored sid, it reuses the saved host, port and session and reconnects
            // directly, skipping the route task. This is why connect receives true and the state
            // becomes 4.
            if (!TextUtils.isEmpty(newEntity.sid)) {
                settings.sessionToken = newEntity.sid;
                settings.userName = newEntity.pin;
                settings.password = JDToolkit.decryptString(newEntity.password);
                Logger.debug(TAG, "onCreate(), new SocketManager()---------");
                socketManager = new SocketManager();
                socketManager.setLoginInfo(newEntity.host, newEntity.port, newEntity.sid, newEntity.pin,
                        settings.password);
                connect(true);
            } else {
                // Without a stored sid, it runs the full route login with the decrypted saved
                // password.
                doLogin(newEntity.pin, JDToolkit.decryptString(newEntity.password));
            }
        }

        super.onCreate();
    }

    /**
     * Tells the server about the logout when a manager exists, then resets settings to the
     * logged-out state 0 and undoes everything onCreate registered.
     */
    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy() --->");
        if (socketManager != null) {
            EmptyMessage empty = new EmptyMessage();
            empty.sid = settings.sessionToken;
            empty.from = settings.userName;
            socketManager.sendMessage(empty);

            Logger.debug(TAG, "onDestroy(),  manager.closeSocket()");
            socketManager.close();
            socketManager = null;
        }

        // Clears the total unread count, which is part of the badge total in updateNotification.
        settings.totalUnreadCount = 0;

        settings.autoLoginEnabled = false;
        settings.resetCredentials();
        Logger.warn(TAG, "onDestroy: ServiceSettings.UNLOGIN_STATE");
        settings.connectionState = 0; // 未登录状态

        SocketManager.removeSocketListener(this);
        SocketManager.removeMessageHandler(this);
        // A retry (what 18) still pending would log this destroyed service in again.
        handler.removeCallbacksAndMessages(null);

        DeviceInfo.release();
        CacheUtils.clearCache();

        stopHeartbeat();

        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(screenReceiver);

        NetworkStatusManager.getInstance().reset();

        NotificationHelper.cancelNotification(this);
        super.onDestroy();

        Logger.debug(TAG, "设备信息: " + DeviceInfo.getDeviceInfo(this));
        Logger.debug(TAG, "CPU信息: " + DeviceInfo.getCpuInfo());
        Logger.debug(TAG, "设备总内存: " + DeviceInfo.getTotalMemory(this));
        Logger.debug(TAG, "当前可用内存: " + DeviceInfo.getAvailableMemory(this));
        Logger.debug(TAG, "当前进程 pid: " + android.os.Process.myPid());
    }

    /**
     * onStartCommand calls this for every intent. Intents whose action matches none of these
     * branches do nothing here and are handled only by the command switch.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Logger.info(TAG, "JDServices onStart() --->");
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        // Network came back.
        if ("com.jd.action.network_changed".equals(action)) {
            networkAvailable = true;
            Logger.info(TAG, "onStart(), isNetWorkAvailable: "
                    + networkAvailable);
            Logger.debug(TAG, "网络可用是否能自动连接:" + settings.autoLoginEnabled + " mananger=" + socketManager);
            // Auto-reconnect only when autoLoginEnabled. A kept manager means just the socket needs
            // reopening. Without one the full login runs, unless it is already in state 2.
            if (settings.autoLoginEnabled) {
                if (socketManager != null) {
                    if (!settings.isLoggedIn()) {
                        Logger.debug(TAG, "能自动连接,准备进行Socket连接");
                        connect(true);

                        updateNotification();
                    } else {
                        Logger.debug(TAG, "连接未断开，不需要重连");
                    }
                } else {
                    Logger.debug(TAG, "能自动连接,但是需要重新走定位登录流程");
                    // A login already in state 2 is left to finish. Any other state without a
                    // manager starts a new route login, including state 6 set when the network was
                    // lost.
                    if (settings.connectionState != 2) {
                        startLogin();
                        updateNotification();
                    }
                }
            } else {
                Logger.debug(TAG, "onStart 用户未登陆或者主动注销，不能执行自动登陆");
                // Turns notifications off, but does not call updateNotification here.
                settings.notificationsEnabled = false;
            }
        } else if ("com.jd.action.network_unavaiable".equals(action)) {
            updateNotification();
            networkAvailable = false;
            Logger.debug(TAG, "onStart 网络不可用,  isNetWorkAvailable: "
                    + networkAvailable);
            // State 6 is not 2, so the next network_changed without a manager starts a full login.
            settings.connectionState = 6; // 网络不可用
            Logger.warn(TAG, "onStart 网络不可用: ServiceSettings.NETWORK_UNAVAILABLE_STATE");

            // The socket is closed but the manager is kept, so the network_changed branch can
            // reconnect it with connect(true). Any running login task is cancelled.
            if (socketManager != null) {
                Logger.debug(TAG, "关掉原有的连接, manager.closeSocket()");
                socketManager.close();
            }
            if (loginTask != null) {
                Logger.debug(TAG, "如果正在阶段，直接取消登录");
                loginTask.setCancelled(true);
                loginTask = null;
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            Logger.debug(TAG, "接收到屏幕打开的广播");
            // screenOff gates the LED flash in the message handlers.
            settings.screenOff = false;

            restoreBackground();
            checkServiceResponse();
            handler.postDelayed(delayedCheckTask, 2000L);
            checkClientStatus();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Logger.debug(TAG, "接收到屏幕关闭的广播");

            settings.screenOff = true;
            // Screen off: the LED is enabled for incoming messages and the service asks to run in
            // the foreground.
            changeToForeground();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            Logger.debug(TAG, "用户解锁屏幕");

            checkServiceResponse();
            handler.postDelayed(delayedCheckTask, 2000L);
            checkClientStatus();
        }
    }

    /**
     * Runs onStart for the intent's action, then acts on the int command under
     * CLIENT_TO_SERVICE_KEY. An intent without that extra gets -1, which matches no case.
     * START_STICKY asks the system to restart the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand() --->");
        // A sticky restart can deliver a null intent. The service then simply stays running.
        if (intent == null) {
            return START_STICKY;
        }

        onStart(intent, startId);

        BaseMessage message;
        ChatSessionMessage sessionMessage;
        int what = intent.getIntExtra("CLIENT_TO_SERVICE_KEY", -1);
        Logger.debug(TAG, "onStartCommand :" + what);

        switch (what) {
            // Forwards a UI message, such as a chat or a logout, to handleOutgoingMessage.
            case 8:
                message = (BaseMessage) intent.getExtras().getSerializable("jd_im_msg");
                if (message != null) {
                    handleFromClient(message);
                }
                break;
            // Asks the server for the quick-reply list. The answer arrives as a type-9 frame that
            // replaces the stored replies. The request is skipped without a manager, token or user
            // name.
            case 9:
                if (socketManager != null && settings.sessionToken != null
                        && settings.userName != null) {
                    sessionMessage = new ChatSessionMessage();
                    sessionMessage.sid = settings.sessionToken;
                    sessionMessage.text = settings.userName;
                    socketManager.sendMessage(sessionMessage);
                    Logger.debug(TAG, "-----MSG_SYNCHRONISE_QUICK_MESSAGE------");
                }
                break;
            case 10:
                Logger.debug(TAG, "收到取消登陆的操作。。。。。。。。");
                // Stops an in-flight login. loginCancelled makes a late onConnected do nothing,
                // and autoLoginEnabled false blocks auto-reconnect on network changes.
                loginCancelled = true;
                if (loginTask != null) {
                    loginTask.setCancelled(true);
                    loginTask = null;
                }

                if (socketManager != null) {
                    Logger.error(TAG, "MSG_ACT_CANCEL_MESSAGE, closeSocket(), 操作异常: ");
                    socketManager.close();
                    socketManager = null;
                }
                settings.resetCredentials();
                settings.autoLoginEnabled = false;
                break;
            // The UI asks for the current state, and the reply goes out with what 4097.
            case 4096:
                Logger.info(TAG, "case MSG_ACT_CHECK_REQUEST:");
                checkServiceResponse();
                break;
            case 4099:
                Logger.debug(TAG, "-->MSG_ACT_STOP_SERVICE: ");
                stopSelf();
                break;
            // Manual login with the user name and password from the intent's ChatStateMessage. A
            // missing message only logs.
            case 100:
                Logger.error(TAG, "---MSG_ACT_LOGIN---");
                ChatStateMessage loginMessage = (ChatStateMessage) intent.getExtras().getSerializable(
                        "jd_im_msg");
                if (loginMessage == null) {
                    Logger.error(TAG, "获取登陆消息失败");
                    break;
                }
                doLogin(loginMessage.userName, loginMessage.password);
                break;
            // Sets vibration: 1 means on, and any other value, including a missing extra read as
            // 0, means off. The raw int is stored as given.
            case 11: {
                Bundle bundle = intent.getExtras();
                int bool = bundle.getInt("jd_im_msg", 0);
                if (settings != null) {
                    settings.vibrateEnabled = bool == 1;
                }
                if (notificationSettings != null) {
                    notificationSettings.setVibrator(bool);
                }
            }
            break;
            // Same as command 11, but for sound.
            case 12: {
                Bundle bundle = intent.getExtras();
                int bool = bundle.getInt("jd_im_msg", 0);

                if (settings != null) {
                    settings.soundEnabled = bool == 1;
                }
                if (notificationSettings != null) {
                    notificationSettings.setSound(bool);
                }
            }
            break;
            // Value 1 enables notifications and anything else disables them. The notification is
            // refreshed right away.
            case 13: {
                Bundle bundle = intent.getExtras();
                int bool = bundle.getInt("jd_im_msg", 0);

                if (settings != null) {
                    settings.notificationsEnabled = bool == 1;

                    updateNotification();
                }
            }
            break;
            case 14:
                if (settings != null) {
                    settings.getTotalUnreadCount();
                    settings.getUnreadMessageCount();
                }
                break;
            case 15: {
                Logger.debug(TAG, "-->MSG_ACT_SHOW_NOTIFICATION: settings.isNotificationShow: "
                        + settings.notificationsEnabled);

                Bundle bundle = intent.getExtras();
                int bool = bundle.getInt("jd_im_msg", 0);

                Logger.debug(TAG, "case MSG_ACT_SHOW_NOTIFICATION: " + bool);

                if (settings != null) {
                    settings.notificationsEnabled = bool == 1;

                    updateNotification();
                }

                Logger.debug(TAG, "<--MSG_ACT_SHOW_NOTIFICATION: settings.isNotificationShow: "
                        + settings.notificationsEnabled);
            }
            break;
            // The value is inverted here: 1 hides the notification and anything else shows it. A
            // pending delayed check is cancelled first. In logout state 7, the flag is left
            // unchanged.
            case 16: {
                Logger.debug(TAG, "-->MSG_ACT_CLIENT_STATU: settings.isNotificationShow: "
                        + settings.notificationsEnabled);

                handler.removeCallbacks(delayedCheckTask);

                Bundle bundle = intent.getExtras();
                int bool = bundle.getInt("jd_im_msg", 0);

                Logger.debug(TAG, "case MSG_ACT_CLIENT_STATU: " + bool);

                if (settings != null && settings.connectionState != 7) {
                    settings.notificationsEnabled = bool != 1;
                    updateNotification();
                }

                Logger.debug(TAG, "<--MSG_ACT_CLIENT_STATU: settings.isNotificationShow: "
                        + settings.notificationsEnabled);
            }
            break;
            default:
                break;
        }

        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    /**
     * Only logs before passing the call to the default implementation.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug(TAG, "执行了onUnbind方法，与界面解绑");
        return super.onUnbind(intent);
    }
}
