/*
 * Reacts to connectivity broadcasts by scanning all networks for the first one in CONNECTED state
 * and forwarding the outcome to JDSellerService as a start-service intent. With no connected
 * network it sends com.jd.action.network_unavaiable and forgets the last network name; otherwise
 * it sends com.jd.action.network_changed. lastNetworkName is compared across calls only to log
 * whether the connection type changed, because the same action is sent either way.
 */
package com.jd.im.seller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jd.im.seller.server.JDSellerService;
import com.jd.im.seller.utils.Logger;

public class NetworkChangeReciever extends BroadcastReceiver {
    
    private final static String TAG = NetworkChangeReciever.class.getSimpleName();
    
    /**
     * Type name of the last connected network seen; null until one is seen and after every
     * disconnect. It lives in this instance, so it carries over between broadcasts only when the
     * same receiver object handles them.
     */
    private String lastNetworkName;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        //判断是否有可用的网络
        boolean available = false;
        //判断网络是否有变化
        boolean networkChanged = false;
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                // Stops at the first CONNECTED entry, so with several connected networks only the
                // earliest in getAllNetworkInfo order counts; e.g. lastNetworkName WIFI then a
                // broadcast finding MOBILE connected sets networkChanged and stores MOBILE.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        available = true;
                        String currentConnName = info[i].getTypeName();
                        Logger.debug(TAG, "network is available and name is ->" + currentConnName);
                        if (!currentConnName.equals(lastNetworkName)) {
                            Logger.debug(TAG, "网络有变化 lastNetworkInfo="+lastNetworkName+" 当前可用:"+currentConnName);
                            lastNetworkName = info[i].getTypeName();
                            networkChanged = true;
                        }
                        break;
                    }
                }
            }
        }
        // The service is started in both branches; the action tells it which event happened, and
        // networkChanged affects only the log line.
        Intent serviceIntent = new Intent(context, JDSellerService.class);
        if (!available) {
            lastNetworkName = null;
            Logger.debug(TAG, "所有网络被断开");
            serviceIntent.setAction("com.jd.action.network_unavaiable");
        } else {
            
            Logger.debug(TAG, "有可用的网络 网络是否有变化:" + networkChanged);
            serviceIntent.setAction("com.jd.action.network_changed");
        }
        
        context.startService(serviceIntent);
        
    }
    
}
