/*
 * Asks a routing endpoint which chat server to use. start() runs run() once on a private
 * single-thread executor. run() posts the pin, the client version and client type "APK", and
 * passes the reply to a ClientRouteCallback holding this task. The callback uses this task's
 * fields to call back the listener or to fall back to stored servers.
 */
package com.jd.im.seller.server;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.jd.im.seller.utils.HttpUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClientRouteTask implements Runnable {
    final static String tag = ClientRouteTask.class.getSimpleName();

    ExecutorService executor;
    ConnectionCallback listener;

    String pin;
    String password;
    String token;
    /**
     * Checked in run() before the request is sent and in the callback between fallback hosts;
     * setting it does not stop a request already sent.
     */
    boolean cancelled = false;


    /**
     * The constructor always overwrites this default with its version argument.
     */
    private String clientVersion = "3.0.2";

    public ClientRouteTask(String token, String pin, String version, String password, ConnectionCallback listener) {
        this.executor = Executors.newSingleThreadExecutor();
        if (listener == null) {
            throw new IllegalArgumentException("OnLocationListener不能为null");
        }
        this.pin = pin;
        this.token = token;
        this.listener = listener;
        this.clientVersion = version;
        this.password = password;
    }

    public void start() {
        executor.execute(this);
        // The queued run still completes, but the executor now rejects further work, so calling
        // start() a second time throws.
        executor.shutdown();
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public void run() {
        // When cancelled, nothing is posted and the listener is never called.
        if (listener != null && (!cancelled)) {
            ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("pin", pin));
            nvps.add(new BasicNameValuePair("clientVer", clientVersion));
            nvps.add(new BasicNameValuePair("clientType", "APK"));

            HttpUtils.postInThread("http://chat.example/clientRoute.action?", nvps,
                    new ClientRouteCallback(this));
        }
    }
}
