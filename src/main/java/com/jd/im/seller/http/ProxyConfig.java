/*
 * Holds the proxy host and port to use for a request. Both stay null unless the constructor finds
 * a usable proxy for a WAP mobile connection.
 */
package com.jd.im.seller.http;

import android.text.TextUtils;

/**
 * On a mobile network whose APN (the network's extra info) is a WAP one, the proxy the
 * system holds for it; otherwise no host and no port.
 */
public class ProxyConfig {

	private String host = null;
	private Integer port = null;

	public ProxyConfig() {
	}

	@SuppressWarnings("deprecation")
	public ProxyConfig(int netType, String extraInfo) {
		if (netType == NetworkUtils.NETWORK_TYPE_MO && extraInfo != null
				&& extraInfo.toLowerCase().contains("wap")) {
			String proxyHost = android.net.Proxy.getDefaultHost();
			int proxyPort = android.net.Proxy.getDefaultPort();
			// An empty host, or a port of 0 or -1, leaves both fields null, so a caller never gets
			// a host without a port.
			if (!TextUtils.isEmpty(proxyHost) && proxyPort > 0) {
				host = proxyHost;
				port = proxyPort;
			}
		}
	}

	public String getHost() {
		return host;
	}

	public Integer getPort() {
		return port;
	}
}
