/*
 * Handles two message codes posted to the JDSellerService handler: 18 drives automatic re-login
 * and 17 stops the service if settings report disconnected. Re-login connects through the existing
 * socket manager when there is one; without one it reloads saved credentials from the database if
 * needed and runs the full login flow. Other codes only reach the base Handler.
 */
package com.jd.im.seller.server;

import android.os.Handler;
import android.os.Message;

import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.UserEntity;
import com.jd.im.seller.utils.JDToolkit;
import com.jd.im.seller.utils.Logger;

class ServiceHandler extends Handler {
    
    final JDSellerService service;
    
    /**
     * super() binds this handler to the Looper of the constructing thread, so it must be created
     * on a thread that has one, and messages are handled there.
     */
    ServiceHandler(JDSellerService service) {
        super();
        this.service = service;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Login is retried only while autoLoginEnabled is set. With no network the message reposts
            // itself after 10 seconds and keeps retrying until the network returns or autoLoginEnabled
            // clears.
            case 18: // ACT_RELOGIN
                Logger.debug(JDSellerService.TAG, "是否需要自动登陆 autoLogin=" + service.settings.autoLoginEnabled);
                // 如果服务器状态是主动断开的，则不进行自动重连
                if (service.settings.autoLoginEnabled) {
                    // 如果网络是通的 进行重连 服务器断开
                    if (service.networkAvailable) {
                        Logger.debug(JDSellerService.TAG, "Handler 网络是可用，后台进行连接");
                        // connect(true) is used only when socketManager exists; otherwise the full
                        // startLogin path runs.
                        if (service.socketManager != null) {
                            service.connect(true);
                        } else {
                            Logger.debug(JDSellerService.TAG, "manager==null,重走定位流程登录...");
                            // 重新连接时，重新读取用户信息
                            if (service.settings.userName == null
                                    || service.settings.password == null) {
                                UserEntity entity = SellerDbHelper.getInstance()
                                        .getAutoLoginEntity();
                                if (entity != null) {
                                    service.settings.sessionToken = entity.sid;
                                    service.settings.userName = entity.pin;
                                    // The entity's password goes through JDToolkit.decryptString
                                    // before it is stored in settings.
                                    service.settings.password = JDToolkit
                                            .decryptString(entity.password);
                                }
                            }
                            service.startLogin();
                        }
                    } else {
                        Logger.debug(JDSellerService.TAG, "ACT_RELOGIN 网络不可用，后台10秒后重试");
                        // Example: if the network is down for 35 seconds from the first attempt,
                        // attempts at 10, 20 and 30 seconds repost code 18 again and the one at 40
                        // seconds connects.
                        service.handler.sendEmptyMessageDelayed(18, 10 * 1000);
                    }
                }
                break;
            case 17: // ACT_STOP_SERVICE
                Logger.warn(JDSellerService.TAG, "---case ACT_STOP_SERVICE:---");
                // Checked when the message is handled rather than when it was posted, so a
                // reconnect in between keeps the service running.
                if (service.settings.isDisconnected()) {
                    Logger.debug(JDSellerService.TAG, "Close Service By Self!");
                    service.stopSelf();
                }
                break;
        }
        // Every message, including 17 and 18, is also passed to the base handleMessage.
        super.handleMessage(msg);
    }
    
}
