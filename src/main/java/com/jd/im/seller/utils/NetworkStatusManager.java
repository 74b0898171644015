/*
 * Holds one process-wide connection status code in a lazily created singleton and renders codes as
 * a status banner. setNetworkStatusWidget hides the given view for codes -200, 5, 26, 1027 and
 * 1036, and otherwise shows it with a message in the TextView. For the hiding codes except -200,
 * it also resets the stored status to -200. isActive reports false for exactly those five codes.
 */
package com.jd.im.seller.utils;

import android.view.View;
import android.widget.TextView;

public class NetworkStatusManager {

    private static NetworkStatusManager instance;

    private static final String TAG = NetworkStatusManager.class.getSimpleName();

    // -200 表示空闲状态
    private int networkStatus = -200;

    /**
     * Synchronized so that two threads calling first at the same time cannot create two instances.
     */
    public static synchronized NetworkStatusManager getInstance(){
        if (instance == null){
            instance = new NetworkStatusManager();
        }
        return instance;
    }

    public void setNetworkStatus(int state){
        Logger.info(TAG, "setNetworkStatu,: "+state);
        networkStatus = state;
    }

    public void setNetworkStatusWidget(int state, View view, TextView sub) {
        Logger.info(TAG, "setNetworkStatuWidget,: " + state + "  ,networkStatu: " + networkStatus);
        // Switches on the argument, not the stored status, so a caller can render a code without
        // storing it. For codes that reach them, view and sub must be non-null. Codes not listed
        // leave the widget and the stored status untouched.
        switch (state) {

            case -200:
                view.setVisibility(View.GONE);
                break;
            case 0:
                view.setVisibility(View.VISIBLE);
                sub.setText("当前未登录到服务器");
                break;
            case 1:
                view.setVisibility(View.VISIBLE);
                sub.setText("服务器认证失败");
                break;
            case 2:
                view.setVisibility(View.VISIBLE);
                sub.setText("正在验证账号信息");
                break;
            case 3:
                view.setVisibility(View.VISIBLE);
                sub.setText("正在登录到服务器");
                break;
            case 4:
                view.setVisibility(View.VISIBLE);
                sub.setText("正在重新连接到服务器");
                break;
            case 5:
                // Resetting here makes isActive return false afterwards. Example:
                // setNetworkStatus(4) makes isActive true; setNetworkStatusWidget(5, ...) then
                // stores -200 and isActive becomes false.
                view.setVisibility(View.GONE);
                setNetworkStatus(-200);
                break;
            case 6:
                view.setVisibility(View.VISIBLE);
                sub.setText("当前网络连接不可用");
                break;
            case 7:
                view.setVisibility(View.VISIBLE);
                sub.setText("当前处于注销状态,请重新登录");
                break;
            case 26:
                view.setVisibility(View.GONE);
                setNetworkStatus(-200);
                break;
            case 500:
                view.setVisibility(View.VISIBLE);
                sub.setText("当前网络连接已断开");
                break;
            case 1026:
                view.setVisibility(View.VISIBLE);
                sub.setText("正在连接服务器");
                break;
            case 1027:
                view.setVisibility(View.GONE);
                setNetworkStatus(-200);
                break;
            case 1035:
                view.setVisibility(View.VISIBLE);
                sub.setText("与服务器连接断开");
                break;
            case 1036:
                view.setVisibility(View.GONE);
                setNetworkStatus(-200);
                break;
            case 1038:
                view.setVisibility(View.VISIBLE);
                sub.setText("与服务器连接失败");
                break;

            default:
                break;
        }
    }

    public int getNetworkStatus(){
        return networkStatus;
    }

    public void reset(){
        setNetworkStatus(-200);
    }

    /**
     * Every code outside these five counts as active, including unknown ones. Example: a stored
     * 1035 gives true, and a stored 26 gives false.
     */
    public boolean isActive(){
        return !(5==networkStatus||-200==networkStatus
                ||26==networkStatus||1036==networkStatus
                ||1027==networkStatus);
    }

}
