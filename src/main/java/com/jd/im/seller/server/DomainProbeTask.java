/*
 * Fetches a JSON array of host names from the domain list endpoint and tries a TCP connection to
 * each host on port 6180. For the current user it records whether each host was reachable. The
 * records are written with SellerDbHelper.saveOrUpdateTrackItem, the same tracked entries that the
 * route fallback reads and the diagnosis upload sends. Probes run one after another on the calling
 * thread, and each can wait up to 30 seconds.
 */
package com.jd.im.seller.server;

import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.entity.ServerEntity;
import com.jd.im.seller.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

public class DomainProbeTask implements Runnable {
    private static final String tag = DomainProbeTask.class.getSimpleName();

    @Override
    public void run() {
        // A new client is made on every run, and the finally block shuts down its connection
        // manager.
        HttpClient client = new DefaultHttpClient();
        if (ChatConfig.debugMode) {
        }
        HttpPost post = new HttpPost(
                "http://chat.example/domainList.action?token=YOUR_TOKEN");
        InputStream in = null;
        BufferedReader reader = null;

        try {
            HttpResponse resp = client.execute(post);
            // Any status other than 200 is only logged, and no probe results are updated.
            if (resp.getStatusLine().getStatusCode() == 200) {
                in = resp.getEntity().getContent();
                reader = new BufferedReader(new InputStreamReader(in));
                String line = null;
                StringBuilder builder = new StringBuilder();
                // Lines are joined without separators; this does not matter for JSON, where line
                // breaks are only whitespace.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                // If parsing fails, control jumps to the catch and no host is probed. If a later
                // element fails, hosts already probed keep their saved results.
                JSONArray array = new JSONArray(builder.toString());
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    String host = array.getString(i);
                    pingHost(host, 6180);
                }
            } else {
                Logger.warn(tag, "Support服务端异常");
            }

        } catch (Exception e) {
            Logger.error(tag, "连接获取服务端信息出现异常", e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Logger.error(tag, "关闭流出现了错误", e);
            }
            // This runs even after an exception, so the connections are always released.
            client.getConnectionManager().shutdown();
        }
    }

    // Records whether a TCP connection to the host and port could be opened.
    private void pingHost(String host, int port) {
        boolean result = false;
        Socket socket = null;
        try {
            socket = new Socket();
            // The timeout is 30 * 1000 = 30000 ms and applies only to opening the connection; no
            // data is sent.
            socket.connect(new InetSocketAddress(host, port), 30 * 1000);
            result = true;
        } catch (Exception e) {
            result = false;
        } finally {
            // The socket is closed whether or not connect succeeded.
            if (socket != null && (!socket.isClosed())) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Logger.error(tag, "诊断出错....", e);
                }
            }
        }

        ServiceSettings settings = ServiceSettings.getInstance();
        String pin = settings.userName;
        // A false result covers any failure to connect, including an unresolvable host, a refused
        // connection or the 30-second timeout.
        SellerDbHelper.getInstance().saveOrUpdateTrackItem(pin,
                new ServerEntity(host, port), result);
    }
}
