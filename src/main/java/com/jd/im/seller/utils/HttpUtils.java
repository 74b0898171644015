/*
 * Blocking HTTP helpers. GET goes through HttpURLConnection with a 30 s connect timeout, a 30 s
 * read timeout and optional cookies; POST goes through the Apache HttpClient with a URL-encoded
 * UTF-8 form body. getInThread and postInThread wrap these calls in HttpGetTask and HttpPostTask
 * and hand them to BackgroundTaskRunner, so callers get results through HttpCallback. GET returns
 * null for any status but 200, while POST throws for any status but 200.
 */
package com.jd.im.seller.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

import com.jd.im.seller.http.NetworkUtils;

/**
 *
 * HTTP请求访问工具
 *
 */
public class HttpUtils {

	private static String TAG;

	/**
	 * 读取数据流
	 *
	 */
	public static String readStream(InputStream inputStream, String encoding)
			throws IOException {
		StringBuilder builder = new StringBuilder();
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream, encoding));

		String s;
		// Each line is re-terminated with \n, so CRLF bodies come back with LF only and a
		// non-empty result always ends in \n; e.g. "a\r\nb" becomes "a\nb\n".
		while ((s = bufferedReader.readLine()) != null) {
			builder.append(s + "\n");
		}
		return builder.toString();
	}

	/**
	 *
	 * @param encoding
	 *            编码格式
	 */
	public static String httpGet(String url, String encoding, String cookies) throws IOException {

		Log.d(TAG, "get(), url: " + url.split("\\?")[0]);
		String data = null;
		HttpURLConnection con = openConnection(url, "GET", cookies);

		int responseCode = con.getResponseCode();
		// Only HTTP 200 reads the body; every other status leaves data null and returns it without
		// an exception.
		switch (responseCode) {
		case HttpURLConnection.HTTP_OK:
			InputStream inputStream = con.getInputStream();
			data = readStream(inputStream, encoding);
			break;
		}
		con.disconnect();
		return data;
	}

	public static String httpPost(String url, ArrayList values) {
		try {
			HttpPost httpPost = new HttpPost(url);
			HttpClient httpClient = new DefaultHttpClient();
			// 30000 ms connect timeout for the POST client.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			BufferedReader bufferedReader = null;
			InputStream inputStream = null;

			try {
				// A null or empty list sends the POST with no entity.
				if (values != null && values.size() > 0) {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(values,
							"UTF-8");
					httpPost.setEntity(entity);
				}

				HttpResponse httpResponse = httpClient.execute(httpPost);

				// A non-200 status is turned into an IllegalAccessException that carries the
				// reason phrase.
				if (httpResponse.getStatusLine().getStatusCode() != 200) {
					throw new IllegalAccessException(httpResponse.getStatusLine()
							.getReasonPhrase());
				}
				inputStream = httpResponse.getEntity().getContent();
				// No charset is passed, so the body is decoded with the platform default charset,
				// unlike httpGet, where the caller chooses the encoding.
				bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream));

				StringBuilder builder = new StringBuilder();
				String s;
				while ((s = bufferedReader.readLine()) != null) {
					// Lines are joined with no separator, so line breaks in the response are
					// dropped.
					builder.append(s);
				}
				return builder.toString();
			} catch (Exception e) {
				throw e;
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			}
		} catch (Throwable t) {
			// Rethrows any Throwable unchanged, checked ones included, without declaring it, so
			// callers see the original exception type.
			throw HttpUtils.<RuntimeException> sneakyThrow(t);
		}
	}

	public static void getInThread(String url, String encoding, String cookies,
			HttpCallback callback) {

		BackgroundTaskRunner.execute(new HttpGetTask(url, encoding, cookies, callback));
	}

	public static void postInThread(String url, ArrayList params,
			HttpCallback callback) {
        
        Log.d("HttpUtils", "postInThread()...");
		BackgroundTaskRunner.execute(new HttpPostTask(url, params, callback));
	}

	private static HttpURLConnection openConnection(String url, String method,
			String cookies) throws ProtocolException {

		HttpURLConnection connection = NetworkUtils.openConnectionWithApnProxy(url);

		connection
				.setRequestProperty("user-agent",
						"Mozilla/5.0 (Linux; U; Android 2.1-update1; en-us; sdk Build/ECLAIR) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
		// The form Content-Type is sent for every method, GET included.
		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		if (!TextUtils.isEmpty(cookies)) {
			connection.setRequestProperty("Cookie", cookies);
		}
		// Logs only whether cookies are present, never their value.
		Log.d(TAG, "Cookie present: " + !TextUtils.isEmpty(cookies));
		connection.setRequestMethod(method);
		connection.setConnectTimeout(30000);
		connection.setUseCaches(false);
		// Output is enabled only for methods other than GET.
		connection.setDoOutput(!"GET".equals(method));
		connection.setDoInput(true);
		connection.setReadTimeout(30000);

		return connection;
	}

	/**
	 * 不声明受检异常而直接重新抛出
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the compiler asks for no throws
		// clause. The cast is erased at runtime, so the original Throwable is thrown as is. The
		// RuntimeException return type only lets callers write throw; the method never returns.
		throw (T) thrown;
	}
}
