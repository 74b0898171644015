/*
 * Inspects the device's connectivity and opens HttpURLConnections for HttpRequestTask.
 * openConnectionWithApnProxy asks getProxyConfig for a proxy host and port; getProxyConfig builds
 * them from getNetworkType and the active network's extra info. When both host and port are
 * present the connection goes through an HTTP proxy; otherwise it connects directly and the static
 * useProxy flag is cleared. Connectivity lookups swallow all Throwables and fall back to null or
 * defaults.
 */
package com.jd.im.seller.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.text.TextUtils;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.utils.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

/**
 * 网络相关
 */
public class NetworkUtils {

	/**
	 * Mobile is checked first, so with both mobile and Wi-Fi up the result is NETWORK_TYPE_MO, and
	 * CONNECTING counts as up. A lookup that throws leaves that network's state null, which
	 * matches neither test.
	 */
	public static int getNetworkType(ConnectivityManager connectivityManager) {
		State gprs = null;
		State wifi = null;

		try {
			gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		} catch (Throwable th) {
		}

		try {
			wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		} catch (Throwable th) {
		}

		if (gprs == State.CONNECTED || gprs == State.CONNECTING)
			return NETWORK_TYPE_MO;

		if (wifi == State.CONNECTED || wifi == State.CONNECTING)
			return NETWORK_TYPE_WIFI;

		return NETWORK_TYPE_NO;
	}

	public static final int NETWORK_TYPE_NO = 0;
	public static final int NETWORK_TYPE_WIFI = 1;
	public static final int NETWORK_TYPE_MO = 2;

	/**
	 * Cleared for good by openConnectionWithApnProxy the first time no proxy host and port are
	 * found, so later calls skip the proxy lookup.
	 */
	public static boolean useProxy = true;
	private static int connectTimeout = 5000;
	private static int readTimeout = 100000;

	/**
	 * 获取所有网络类型中正在连接的类型，并返回优先级最高的使用
	 */
	public static ProxyConfig getProxyConfig() {
		// Returned unchanged when there is no ConnectivityManager or no network is in the
		// CONNECTED state.
		ProxyConfig pc = new ProxyConfig();
		ConnectivityManager cm = null;
		try {
			cm = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
		}
		if (cm != null && hasConnectedNetwork(cm)) {
			int type = getNetworkType(cm);
			NetworkInfo activeNetwork = null;
			try {
				activeNetwork = cm.getActiveNetworkInfo();
			} catch (Throwable th) {
			}
			String extraInfo = getExtraInfo(activeNetwork);
			pc = new ProxyConfig(type, extraInfo);
		}
		return pc;
	}

	/**
	 * A null info throws inside the try and yields ""; a null from getExtraInfo itself is passed
	 * through.
	 */
	public static String getExtraInfo(NetworkInfo info) {
		String extra = "";
		try {
			extra = info.getExtraInfo();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return extra;
	}

	public static HttpURLConnection openConnectionWithApnProxy(String urlStr) {
		if (!TextUtils.isEmpty(urlStr)) {
			try {
				URL url = null;
				String proxy = null;
				Integer port = null;
				HttpURLConnection urlConnection;
				if (useProxy) {
					ProxyConfig pc = getProxyConfig();
					proxy = pc.getHost();
					port = pc.getPort();
				}
				if (useProxy && proxy != null && port != null) {
					// Only the part before '?' is logged, which keeps the query, with its token
					// and signature, out of the log.
					Logger.debug("JHttpConnectUtils", "use proxy" + "  url:" + urlStr.split("\\?")[0] + "- proxy -->> " + proxy + "," + port);
					url = new URL(urlStr);
					urlConnection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy, port)));
				} else {
					useProxy = false;
					Logger.debug("JHttpConnectUtils", "no proxy" + " url:" + urlStr.split("\\?")[0]);
					urlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
				}
				// 5000 ms to connect and 100000 ms per read; both apply to proxied and direct
				// connections.
				urlConnection.setConnectTimeout(connectTimeout);
				urlConnection.setReadTimeout(readTimeout);
				return urlConnection;
			} catch (MalformedURLException e) {
				Logger.error("JHttpConnectUtils", "Exception:" + e);
			} catch (IOException e) {
				Logger.error("JHttpConnectUtils", "Exception:" + e);
			}
		}
		return null;
	}

	/**
	 * Returns true as soon as one non-null entry reports CONNECTED. CONNECTING does not count
	 * here, unlike in getNetworkType.
	 */
	private static boolean hasConnectedNetwork(ConnectivityManager cm) {
		NetworkInfo[] infos = null;
		try {
			infos = cm.getAllNetworkInfo();
		} catch (Throwable th) {
		}
		boolean available = false;
		if (infos != null) {
			for (NetworkInfo ni : infos) {
				if (ni != null) {
					try {
						available = ni.getState() == State.CONNECTED;
					} catch (Throwable t) {
					}
				}
				if (available) {
					return true;
				}
			}
		}
		return false;
	}

}
