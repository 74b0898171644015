/*
 * Builds a new Apache HttpClient on each call. It applies timeouts from StorageConstants,
 * keep-alive, HTTP/1.1 and a user-agent string, and uses a pooled connection manager. One logging
 * interceptor handles both requests and responses. The result is wrapped in
 * DecompressingHttpClient so compressed responses are decoded. Timeouts are read at call time, so
 * StorageConstants must be set first.
 */
package com.jd.storage.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.HttpVersion;
import com.jd.storage.constant.StorageConstants;

import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * <p>创建一个http client 
 * 
 *
 */
public class HttpClientFactory {
	
	
	
	/**
	 * 根据配置创建一个Apache http client 
	 * 
	 * @return httpclient对象
	 */
	public static HttpClient createHttpClient(){
		
		
		HttpParams params = new org.apache.http.params.BasicHttpParams();
		
		//http连接超时
		params.setParameter("http.connection.timeout", StorageConstants.connectTimeout);
		//socket超时 
		params.setParameter("http.socket.timeout", StorageConstants.socketTimeout);
		//保持激活
		params.setParameter("http.socket.keepalive", Boolean.valueOf(true));
		//请求协议
		params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		//设置UserAgent
		params.setParameter("http.useragent", buildUserAgent());
		
		PoolingClientConnectionManager ccm = new PoolingClientConnectionManager();

		// Allows up to 256 pooled connections in total and 64 per route.
		ccm.setMaxTotal(256);
		ccm.setDefaultMaxPerRoute(64);
		ccm.closeIdleConnections(30, TimeUnit.SECONDS);
					
		org.apache.http.impl.client.DefaultHttpClient httpclient = new org.apache.http.impl.client.DefaultHttpClient(ccm, params);
		
		RequestLoggingInterceptor logInterceptor = new RequestLoggingInterceptor();
		
		httpclient.addRequestInterceptor(logInterceptor);
		httpclient.addResponseInterceptor(logInterceptor);
		
		return new org.apache.http.impl.client.DecompressingHttpClient(httpclient);
	}

	/**
	 * Any failure, such as a SecurityException, gives null, which string concatenation prints as
	 * "null".
	 */
	private static String getSystemProperty(String property) {
		try {
			return System.getProperty(property);
		} catch (Throwable ex) {
			return null;
		}
	}
	
	/**
	 * 
	 * <p>创建一个client的useragent 
	 * @return String useragent的值
	 */
	protected static String buildUserAgent() {

		// Produces "JSSSDK/2.0.7 (Java <java.version>; Vendor <java.vendor>; <os.name>
		// <os.version>; HttpClient <release>)".
		String userAgent = StorageConstants.userAgent + " (";

		userAgent += "Java " + getSystemProperty("java.version") + "; "
				+ "Vendor " + getSystemProperty("java.vendor") + "; ";
		userAgent += getSystemProperty("os.name") + " "
				+ getSystemProperty("os.version") + "; ";

		userAgent += "HttpClient "+ readHttpClientVersion();

		userAgent += ")";

		return userAgent;
	}
	
	

	/**
	 * <p>获取httpClient的版本号
	 * 
	 * @return 版本描述
	 */
	private static String readHttpClientVersion() {

		String version = "Unknown";

		// If the resource is missing, the stream is null and load throws; the catch keeps
		// "Unknown". If the file has no info.release entry, version becomes null.
		try (InputStream versionStream = Thread.currentThread()
					.getContextClassLoader()
					.getResourceAsStream("org/apache/http/version.properties")) {
			Properties versionInfo = new Properties();
			versionInfo.load(versionStream);

			version = versionInfo.getProperty("info.release");

		} catch (Throwable error) {
			// 读取失败时保留默认值
		}

		return version;
	}
	
	
	
	
}
