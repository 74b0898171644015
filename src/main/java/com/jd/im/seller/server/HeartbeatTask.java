/*
 * Timer task that, on each run while the user is logged in and loginCancelled is false, submits a
 * DomainProbeTask to TaskExecutor; otherwise it does nothing.
 */
package com.jd.im.seller.server;

import java.util.TimerTask;

class HeartbeatTask extends TimerTask {
    
    final JDSellerService service;
    
    HeartbeatTask(JDSellerService service) {
        super();
        this.service = service;
    }
    
    @Override
    public void run() {
        if (!service.settings.isLoggedIn()) {
            return;
        }

        if (!service.loginCancelled) {
            TaskExecutor.execute(new DomainProbeTask());
        }
    }
    
}
