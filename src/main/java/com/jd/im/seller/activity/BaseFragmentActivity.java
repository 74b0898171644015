/*
 * Fragment-based counterpart of the base activity: it handles service messages, checks service
 * state on start, and sends notification requests on stop and destroy. onStart clears
 * BaseApplication.clearingActivities. If the service runs, it then requests the service state and
 * posts checkRunnable with a 3000 ms delay, and a 4097 message removes that runnable before it
 * runs. The options menu shows a quit confirmation.
 */
package com.jd.im.seller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.MessageHandler;
import com.jd.im.seller.SessionManager;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.utils.DialogUtils;
import com.jd.im.seller.utils.Logger;

/**
 * 基类，处理服务消息回调和通知栏显示
 */
public class BaseFragmentActivity extends FragmentActivity implements MessageHandler {

    public static Boolean isForeground = false;
    /**
     * Set when the user quits from the menu; the logout acknowledgement (action 31) that follows
     * is then skipped once.
     */
    public static boolean skipLogoutMessage = false;
    /**
     * One handler is shared by every instance. checkRunnable is posted to it and removed from it.
     */
    public static Handler handler = new RunnableMessageDispatcher();

    final String TAG = BaseFragmentActivity.class.getSimpleName();
    protected BaseApplication application;

    @Override
    public void onHandlerMessageInThread(BaseMessage message, int what) {
        Logger.info(TAG, "onHandlerMessageInThread(), what:" + what);
        if (null != message)
            Logger.info(TAG, "  message: " + message);
        switch (what) {
            case 4097:
                Logger.info(TAG, "case JDSellerService.MSG_ACT_CHECK_RESPONSE:");
                handler.removeCallbacks(checkRunnable);
                break;
            default:
                break;
        }
    }

    /**
     * Each instance has its own runnable, so a 4097 message cancels only this activity's pending
     * check.
     */
    private Runnable checkRunnable = new BaseFragmentNetworkCheckRunnable(this);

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
        // No request is sent while activities are being cleared, or before application has been
        // set.
        if (!BaseApplication.clearingActivities && application != null)
            application.sendShowNotification(0);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST:
                DialogUtils.showTwoButtonDialog(this, "退出", "退出后，您将接收不到任何消息...", "确定", "取消",
                        new BaseFragmentQuitDialogListener(this), new BaseFragmentDismissListener(this));

                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Logger.info(TAG, "onPostCreate() -->");
        // application is set again here after creation, before onStart reads it.
        application = BaseApplication.getInstance();
    }

    @Override
    public void onStart() {
        Logger.info(TAG, "onStart() -->");
        // Starting any of these activities ends a clearing pass, so the later onStop and onDestroy
        // calls take their non-clearing branches.
        BaseApplication.clearingActivities = false;
        if (null != application && BaseApplication.isSellerServiceRunning()) {
            SessionManager.getInstance().setQuitting(true);
            // Unlike the base activity, no notificationEnabled request is sent here. The
            // show-notification request also comes before the state request.
            application.sendShowNotification(0);
            application.requestServiceState();

            handler.postDelayed(checkRunnable, 3000);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.info(TAG, "onStop() -->,BaseApplication.mIsShowNotification: " + BaseApplication.clearingActivities);
        // Sends 0 while the app is in the foreground and activities are not being cleared,
        // otherwise 1. super.onStop runs after the request either way.
        if (!BaseApplication.clearingActivities && application.isAppInForeground()) {
            application.sendShowNotification(0);
            super.onStop();
        } else {
            application.sendShowNotification(1);
            super.onStop();
        }

    }
}
