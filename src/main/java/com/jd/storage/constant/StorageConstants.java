/*
 * Holds shared, mutable static settings: user agent, default host, timeouts in milliseconds, and
 * the file name and keys ClientConfig reads. StorageClientBase overwrites the host and timeouts;
 * HttpClientFactory reads the timeouts and user agent.
 */
package com.jd.storage.constant;

public class StorageConstants {
	public static String userAgent = "JSSSDK/2.0.7";
	public static String defaultHost = "172.17.11.66";
	public static String defaultPlatform = "platform";
	public static String outLinkServicePointName = "outLinkServicePoint";

	public static String pathSeparator = "/";
	public static int socketTimeout = 1000 * 30;
	public static int connectTimeout = 1000 * 10;
	public static char space = ' ';
	public static String configFileName = "jss_config.properties";
	public static String hostNameKey = "HOST_NAME";
	public static String socketTimeoutKey = "SOCKET_TIME_OUT";
	public static String connectTimeoutKey = "CONNECT_TIME_OUT";
	public static String defaultSocketTimeoutValue = "10000";
	public static String defaultConnectTimeoutValue = "10000";
	public static String charset = "UTF-8";

}
