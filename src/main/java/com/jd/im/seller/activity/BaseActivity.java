/*
 * Base for the app's activities. Each one is a message handler and, while the seller service runs,
 * asks the service for its state on start. onStart posts checkRunnable on the shared static
 * handler with a 3000 ms delay, and a 4097 message in onHandlerMessageInThread removes it, so the
 * runnable runs only when no such message comes in time. onStop and onDestroy tell the application
 * whether to show the notification, and the options menu offers a quit confirmation.
 */
package com.jd.im.seller.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.MessageHandler;
import com.jd.im.seller.SessionManager;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.message.TransferMessage;
import com.jd.im.seller.utils.DialogUtils;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.SettingsStore;

/**
 * 基类，处理服务消息回调和通知栏显示
 */
public abstract class BaseActivity extends Activity implements
        MessageHandler {

    public static Boolean isForeground = false;
    /**
     * One handler is shared by every instance. checkRunnable and postToHandler both go through it.
     */
    public static Handler handler = new RunnableMessageHandler();

    String TAG = BaseActivity.class.getSimpleName();

    protected BaseApplication application;

    /**
     * Wraps the runnable as the message's obj and sends it to the shared handler. A null runnable
     * sends nothing.
     */
    public static void postToHandler(Runnable run) {
        if (run != null) {
            Message message = new Message();
            message.obj = run;
            handler.sendMessage(message);
        }

    }

    @Override
    public void onHandlerMessageInThread(BaseMessage message, int what) {
        Logger.info(TAG, "onHandlerMessageInThread(), what:" + what);
        if (null != message)
            Logger.info(TAG, "  message: " + message);
        switch (what) {
            case 4097:
                Logger.info(TAG, "case JDSellerService.MSG_ACT_CHECK_RESPONSE:");
                // Removing the runnable cancels the delayed check posted in onStart. If the check
                // has already run, this has no effect.
                handler.removeCallbacks(checkRunnable);
                break;
            default:
                break;
        }
    }

    /**
     * Each instance builds its own runnable, so removeCallbacks in one activity cancels only that
     * activity's check.
     */
    private Runnable checkRunnable = new BaseActivityNetworkCheckRunnable(this);

    protected final void sendMessage(String sid, String webPin, String sellerPin) {

        TransferMessage msg = new TransferMessage();
        // The sender name is read on each call from the settings stored under ChatConfig.userKey.
        msg.fromServerPin = new SettingsStore(this, ChatConfig.userKey).getName();
        msg.toServerPin = sellerPin;
        msg.webPin = webPin;
        msg.sid = sid;

        BaseApplication.getInstance().sendMessageToService(msg);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = BaseApplication.getInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, Menu.FIRST + 0, Menu.NONE, "退出")
                .setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        return true;
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy() -->,BaseApplication.mIsShowNotification: " + BaseApplication.clearingActivities);
        // While the application is clearing its activities, no show-notification request is sent.
        if (!BaseApplication.clearingActivities)
            application.sendShowNotification(0);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST:
                DialogUtils.showTwoButtonDialog(this, "退出", "退出后，您将接收不到任何消息...",
                        "确定", "取消", new BaseActivityQuitDialogListener(this), new BaseActivityDismissListener(this));
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onStart() {
        Logger.info(TAG, "onStart() -->");
        // Nothing is requested when application is still null or the service is not running.
        if (null != application && BaseApplication.isSellerServiceRunning()) {
            SessionManager.getInstance().setQuitting(true);
            application.sendNotificationEnabled(0);
            application.requestServiceState();

            handler.postDelayed(checkRunnable, 3000);
            application.sendShowNotification(0);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.info(TAG, "onStop() -->,BaseApplication.mIsShowNotification: " + BaseApplication.clearingActivities);
        // Sends 0 when activities are not being cleared and the app is in the foreground,
        // otherwise 1. super.onStop runs after the request in both branches.
        if (!BaseApplication.clearingActivities && application.isAppInForeground()) {
            application.sendShowNotification(0);
            super.onStop();
        } else {
            application.sendShowNotification(1);
            super.onStop();
        }

    }

}
