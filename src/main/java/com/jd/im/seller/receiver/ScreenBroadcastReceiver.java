/*
 * Relays each broadcast it receives to JDSellerService by starting the service with the same
 * intent action, but only while ServiceSettings.isDisconnected() returns false; otherwise the
 * broadcast is dropped.
 */
package com.jd.im.seller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jd.im.seller.server.JDSellerService;
import com.jd.im.seller.server.ServiceSettings;

public class ScreenBroadcastReceiver extends BroadcastReceiver {
    /**
     * 广播接收器
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ServiceSettings.getInstance().isDisconnected()) {
            String action = intent.getAction();
            Intent serviceIntent = new Intent(context, JDSellerService.class);
            serviceIntent.setAction(action);
            context.startService(serviceIntent);
        }
    }
}
