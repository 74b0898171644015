/*
 * Forces the owning service's notification on: when run, it sets settings.notificationsEnabled to
 * true and calls updateNotification on JDSellerService, logging the flag before and after.
 */
package com.jd.im.seller.server;

import com.jd.im.seller.utils.Logger;

class ClientCheckRunnable implements Runnable {
    
    final JDSellerService service;
    
    ClientCheckRunnable(JDSellerService service) {
        super();
        this.service = service;
    }
    
    @Override
    public void run() {
        Logger.debug(
                JDSellerService.TAG,
                "checkClientRunnable超时...则认为client被回收: settings.isNotificationShow: "
                        + service.settings.notificationsEnabled);
        // Any exception from updateNotification is logged and swallowed here, so it does not
        // escape run to whatever thread runs this task.
        try {
            if (service.settings != null) {
                service.settings.notificationsEnabled = true;
                service.updateNotification();// 直接显示
            }
        } catch (Exception e) {
            Logger.error(JDSellerService.TAG, "checkClientRunnable时异常: " + e.toString());
        }
        Logger.debug(
                JDSellerService.TAG,
                "checkClientRunnable超时...<--: settings.isNotificationShow: "
                        + service.settings.notificationsEnabled);
    }
}
