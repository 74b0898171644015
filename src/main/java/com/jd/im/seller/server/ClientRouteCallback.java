/*
 * Handles the reply to the client route request and tells the owning task's listener which chat
 * server to connect to. On success it parses the reply as "host:port". On failure it walks a
 * fallback server list, trying the entries tracked for the pin first and then the configured list,
 * each on port 6180. The callback reads the owner's token, pin, password, listener and cancelled
 * flag directly.
 */
package com.jd.im.seller.server;

import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.entity.ServerEntity;
import com.jd.im.seller.error.CodeException;
import com.jd.im.seller.utils.HttpCallback;
import com.jd.im.seller.utils.Logger;

import java.util.ArrayList;

class ClientRouteCallback implements HttpCallback {
    final ClientRouteTask owner;

    ClientRouteCallback(ClientRouteTask owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String result) {
        Logger.debug(ClientRouteTask.tag, "result: " + result);
        // For "h:1", split gives ["h", "1"]. A reply with no colon, or a port that is not a
        // number, throws inside the try and is reported as failure 1038, as is any exception
        // thrown by onConnected itself.
        String[] arrResult = result.split(":");
        try {
            owner.listener.onConnected(owner.token, owner.pin, owner.password,
                    arrResult[0], Integer.valueOf(arrResult[1]));
        } catch (Exception e) {
            if (owner.listener != null) {
                owner.listener.onConnectFailed(owner.token, new CodeException(
                        1038,
                        "连接服务器失败,请检查网络设置或稍后重试"));
            }
        }
    }

    @Override
    public void onFailure(Throwable arg) {
        Logger.error(ClientRouteTask.tag, "异常: ", (Exception) arg);
        Logger.debug(ClientRouteTask.tag, "定位失败，请求轮询列表中的URL");
        ArrayList<ServerEntity> servers = SellerDbHelper.getInstance().getTrackInfo(owner.pin);
        // The fallback list is used only when nothing is tracked for this pin; debugMode picks
        // backupServers instead of servers.
        if (servers == null || servers.size() == 0) {
            if (ChatConfig.debugMode) {
                servers = ChatConfig.backupServers;
            } else {
                servers = ChatConfig.servers;
            }
        }

        int size = servers.size();
        for (int i = 0; i < size; i++) {
            // Cancellation is checked between hosts, so a host already being offered is not
            // interrupted.
            if (owner.cancelled) {
                break;
            }

            if (servers.get(i) == null) {
                continue;
            }

            try {
                String host = servers.get(i).host;
                Logger.debug(ClientRouteTask.tag, "轮询当前的域名地址是:" + host);
                // The loop stops at the first host whose onConnected returns normally. Each host
                // that throws reports its own 1038 failure, so one pass can produce several
                // failures.
                owner.listener.onConnected(owner.token, owner.pin, owner.password, host,
                        6180);
                break;
            } catch (Exception e) {
                if (owner.listener != null) {
                    owner.listener.onConnectFailed(owner.token, new CodeException(
                            1038,
                            "连接服务器失败,请检查网络设置或稍后重试"));
                }
            }
        }
    }
}
