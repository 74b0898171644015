/*
 * Builds, signs and sends storage requests through Apache HttpClient. It turns rejected status
 * codes into ServiceException. Uploads start in putObjectInternal or generateUrlInternal. They
 * pass through putStorageObject/putObjectGetHeaders or putAndReadBody, which prepare a header map
 * with a Content-Type, and then reach doPut. doPut builds the URL and request, adds validated
 * metadata headers and sets the body. executeAndCheck then signs the request with authorize, sends
 * it on the shared httpClient and checks the status. The endpoint and header prefixes come from
 * the overridable getEndpoint, getHeaderPrefix and getMetaPrefix.
 */
package com.jd.storage.rest;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.HttpClient;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import com.jd.storage.api.AbstractStorageClient;
import com.jd.storage.constant.ServicePoint;
import com.jd.storage.constant.StorageConstants;
import com.jd.storage.sdk.api.model.ObjectBody;
import com.jd.storage.sdk.api.model.StorageObject;
import com.jd.storage.sdk.api.util.CodecUtils;
import com.jd.storage.sdk.api.util.RequestSigner;
import com.jd.storage.sdk.api.util.UrlEncoder;
import com.jd.storage.sdk.client.ServiceConfig;
import com.jd.storage.sdk.exception.ServiceException;
import com.jd.storage.http.HttpClientFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;

public abstract class AbstractRestClient extends AbstractStorageClient {
	private final static Log logger = org.apache.commons.logging.LogFactory.getLog(AbstractRestClient.class);

	/**
	 * Joiner built by CodecUtils with '/' as separator, used to assemble request URLs from
	 * endpoint, service point, bucket and key.
	 */
	protected static com.google.common.base.Joiner pathJoiner = CodecUtils
			.createJoiner('/');

	/**
	 * Joins the parts of error messages with StorageConstants.space.
	 */
	protected static com.google.common.base.Joiner keyJoiner = CodecUtils
			.createJoiner(StorageConstants.space);

	/**
	 * Created once in the constructor and shared by every request this instance sends.
	 */
	protected HttpClient httpClient = null;

	public AbstractRestClient(ServiceConfig config) {
		super(config);
		httpClient = HttpClientFactory.createHttpClient();
	}

	private HttpRequestBase buildRequest(HttpMethod method, final String bucketName,
			final String objectKey, Map urlParams, ServicePoint servicePoint) {
		String url = null;
		if(bucketName != null && bucketName.equals("")) {
			url = "http://" + pathJoiner.join(getEndpoint(),
					servicePoint.getValue()) + "/";
		}else if (bucketName != null && objectKey == null) {
			url = "http://" + pathJoiner.join(getEndpoint(),
					servicePoint.getValue(), UrlEncoder.encode(bucketName));
		} else {
			url = "http://"
					+ pathJoiner.join(getEndpoint(), servicePoint.getValue(),
							bucketName != null ? UrlEncoder.encode(bucketName):"",
							objectKey != null ? UrlEncoder.encode(objectKey):"");
		}

		// Parameters are appended as key=value without encoding, the first after '?' and the rest
		// after '&', in the map's iteration order.
		if (urlParams != null && urlParams.size() != 0) {
			Iterator it = urlParams.entrySet().iterator();
			while (it.hasNext()) {
				String charSymbol = (url.indexOf("?") != -1) ? url + "&"
						: url + "?";
				Map.Entry entry = (Map.Entry) it.next();
				url = charSymbol + entry.getKey() + "="
						+ entry.getValue();
			}
		}

		HttpRequestBase request;
		// Only HEAD, PUT, GET and DELETE map to a request class; any other value throws
		// IllegalArgumentException.
		if (HttpMethod.HEAD.equals(method)) {
			request = new HttpHead(url);
		} else if (HttpMethod.PUT.equals(method)) {
			request = new HttpPut(url);
		} else if (HttpMethod.GET.equals(method)) {
			request = new HttpGet(url);
		} else if (HttpMethod.DELETE.equals(method)) {
			request = new org.apache.http.client.methods.HttpDelete(url);
		} else {
			throw new IllegalArgumentException(
					"Unrecognised HTTP method name: " + method);
		}

		return request;
	}

	/**
	 * Returns the response only when its status is among the expected codes, leaving the entity
	 * unread for the caller to consume or close. On an IOException the request is aborted and the
	 * exception is wrapped in a ServiceException.
	 */
	private HttpResponse executeAndCheck(HttpRequestBase request,
			int[] expectedResponseCodes, ServicePoint servicePoint) {
		BufferedReader br = null;
		StringBuilder response = new StringBuilder();
		HttpResponse responseMsg = null;
		String line;
		try {
			authorize(request, servicePoint);
			responseMsg = httpClient.execute(request);
			int statusCode = responseMsg.getStatusLine().getStatusCode();
			// binarySearch needs a sorted array; this sorts the caller's array in place.
			Arrays.sort(expectedResponseCodes);
			// A negative result means the status is not expected. For example, expected {200} with
			// status 404 takes this error path.
			if (Arrays.binarySearch(expectedResponseCodes, statusCode) < 0) {
				// Failures while reading the error body are swallowed so the exception still
				// reports the status. Lines are joined without separators, and the body may be
				// partial or empty.
				try {
					if (responseMsg.getEntity() != null) {
						br = new BufferedReader(new InputStreamReader(responseMsg.getEntity().getContent()));
						while ((line = br.readLine()) != null) {
							response.append(line);
						}
					}
				} catch (Exception e) {
					// 读取错误响应内容失败时忽略
				} finally {
					closeStream(responseMsg.getEntity());
				}
				// The message joins a fixed label, verb, path, status code and reason phrase; the
				// collected body text is passed alongside it.
				ServiceException serviceException = new ServiceException(
						keyJoiner.join("CS Error Message:", request.getMethod(), request
								.getURI().getPath(), statusCode, responseMsg.getStatusLine()
								.getReasonPhrase()), response.toString());
				serviceException.setRequestHost(request.getURI().getHost());
				serviceException.setRequestPath(request.getURI().getPath());
				// Uses the server's Date header, or local current time when the response has none.
				serviceException.setResponseDate(responseMsg.getFirstHeader("Date") != null ? responseMsg.getFirstHeader("Date")
						.getValue()
						: new Date().toString());
				serviceException.setResponseHeaders(responseMsg.getAllHeaders());
				serviceException.setRequestVerb(request.getMethod());
				serviceException.setResponseCode(statusCode);
				serviceException.setResponseStatus(responseMsg.getStatusLine().getReasonPhrase());
				throw serviceException;
			}
		} catch (IOException e) {
			// Aborting releases the connection held by the failed request.
			request.abort();
			logger.error(
					"Occurred an IOException while performing request .", e);
			throw new ServiceException(e);
		}
		return responseMsg;
	}

	/**
	 * Maps header name to value, so a repeated name keeps its last value; a null array yields an
	 * empty map.
	 */
	private Map toHeaderMap(Header[] httpHeaders) {
		Map map = new HashMap();
		for (int i = 0; httpHeaders != null && i < httpHeaders.length; i++) {
			map.put(httpHeaders[i].getName(), httpHeaders[i].getValue());
		}
		return map;
	}

	/**
	 * Errors while closing are logged, not rethrown, so cleanup never masks the caller's result or
	 * exception.
	 */
	private void closeStream(HttpEntity httpEntity) {
		if (httpEntity != null) {
			try {
				httpEntity.getContent().close();
			} catch (IllegalStateException e) {
				logger.error("IllegalStateException:" + e.getMessage(), e);
			} catch (IOException e) {
				logger.error("IOException:" + e.getMessage(), e);
			}
		}
	}

	protected HttpResponse doPut(String bucketName, String objectKey, Map metadata, Map urlParams,
			HttpEntity entity, boolean isIdempotent, ServicePoint servicePoint) {
		HttpRequestBase request = buildRequest(HttpMethod.PUT, bucketName, objectKey,
				urlParams, servicePoint);
		Map filteredMetadata = filterHeaders(metadata);
		addMetadataHeaders(request, filteredMetadata);
		// buildRequest returns an HttpPut for PUT, so this cast holds.
		HttpPut entityEnclosingHttpMethod = (HttpPut) request;
		entityEnclosingHttpMethod.setEntity(entity);
		// Any other status, including other 2xx codes, raises a ServiceException.
		int[] expectStatusCodes = { 200 };
		HttpResponse response;
		// The entity is closed whether the status check passes or throws.
		try {
			response = executeAndCheck(
					request, expectStatusCodes, servicePoint);
		} finally {
			closeStream(entity);
		}
		return response;
	}

	/**用于简单的上传*/
	@Override
	protected StorageObject putObjectInternal(String bucketName,
			StorageObject object, ServicePoint servicePoint, boolean file,
			boolean is100Continue) {
		if (logger.isDebugEnabled()) {
			logger.debug("Creating Object with key " + object.getKey()
					+ " in bucket " + bucketName);
		}
		// Wraps the object's data stream and declared length as the request entity.
		ObjectBody objBody = new ObjectBody(object.getDataInputStream(), object.getContentLength());
		putStorageObject(bucketName, object, objBody,
				null, servicePoint);
		// Reached only when the put did not throw.
		object.setModified(false);
		return object;
	}

	@Override
	protected String generateUrlInternal(String bucketName, String objectKey,
			int expire, boolean isSecret, ServicePoint servicePoint) {

		Map metadata = new HashMap();
		Map urlParams = new HashMap();
		urlParams.put("invalidTime", String.valueOf(expire));
		urlParams.put("isSecret", Boolean.toString(isSecret));
		String responseBody = this.putAndReadBody(bucketName, objectKey, null,
				null, metadata, urlParams, servicePoint);

		return "http://"+StorageConstants.defaultHost+"/" + ServicePoint.OUTLINKSERVICEPOINT.getValue() + "/"
				+ responseBody;
	}

	protected Map putObjectGetHeaders(String bucketName, String key,
			String contentType8BitEncoding, HttpEntity entity, Map metadata,
			Map urlParams, ServicePoint servicePoint) {
		// Copies metadata so the caller's map is not changed; the Content-Type set below replaces
		// any given in metadata and defaults to application/octet-stream.
		Map headers;
		if (metadata == null) {
			headers = new HashMap();
		} else {
			headers = new HashMap(metadata);
		}
		if (contentType8BitEncoding != null) {
			headers.put("Content-Type", contentType8BitEncoding);
		} else {
			headers.put("Content-Type", "application/octet-stream");
		}
		HttpResponse response = this.doPut(bucketName, key, headers, urlParams, entity,
				true, servicePoint);

		// Response headers overwrite request headers of the same name.
		Map allHeaders = new HashMap();
		allHeaders.putAll(headers);
		allHeaders.putAll(toHeaderMap(response.getAllHeaders()));
		// Only headers are used, so the response body is closed unread.
		closeStream(response.getEntity());

		if (entity != null) {
			// HttpEntity reports a negative length when it is unknown, and that value is stored
			// as-is.
			allHeaders.put("Content-Length", String.valueOf(entity.getContentLength()));
		}
		return CodecUtils.extractMetadata(allHeaders, this.getHeaderPrefix(),
				this.getMetaPrefix());
	}

	/**
	 * Adds a Date header, builds the string to sign from the method, raw path and current headers,
	 * signs it with the secret key, then adds a Token header. Date must be added before signing so
	 * it is part of the signed headers. Token is added after, so it is not.
	 */
	public void authorize(HttpRequestBase request,
			ServicePoint servicePoint) {
		// The raw path keeps percent-encoding, matching the encoded segments buildRequest put in
		// the URL.
		String canonicalPath = request.getURI().getRawPath();
		request.addHeader("Date", CodecUtils
				.formatDate(this.now()));
		String stringToSign;
		try {
			stringToSign = UrlEncoder.buildStringToSign(
					request.getMethod(), canonicalPath,
					toHeaderMap(request.getAllHeaders()), null, this
							.getHeaderPrefix(), null, servicePoint);
		} catch (UnsupportedEncodingException e) {
			logger.error(
					"Occurred an UnsupportedEncodingException while authorizing request.",
					e);
			throw new ServiceException(e);
		}
		String signature;
		try {
			signature = RequestSigner.sign(stringToSign, this
					.getConfig().getSecretKey());
		} catch (NullPointerException e){
			throw new ServiceException(e.getMessage(), "111", e);
		}
		// Value is a fixed scheme word, the access key, a colon and the signature.
		request.addHeader("Token", "jingdong "
				+ this.getConfig().getAccessKey() + ":"
				+ signature);
	}

	/**
	 * Adds each metadata entry as a header, skipping null keys. Keys must be ASCII, and names are
	 * compared ignoring case. A repeated name is accepted only with an equal value and is then
	 * added again; a differing value throws ServiceException. For example, "X-A"="1" then
	 * "x-a"="1" adds both, but "x-a"="2" throws.
	 */
	protected void addMetadataHeaders(HttpRequestBase request, Map metadata) {

		Map existenceTest = new HashMap(metadata.size());

		for (Iterator iter = metadata.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			Object o = entry.getValue();
			if (key != null) {
				String value = o.toString();
				// 用户元数据的名称必须是ASCII
				UnsupportedEncodingException encodingException = null;
				boolean valid = false;
				try {
					// A non-ASCII character becomes a single '?' byte in ASCII but several bytes
					// in UTF-8, so the arrays differ. For example, "é" gives one byte versus two.
					valid = Arrays.equals(key.getBytes("ASCII"), key
							.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException uee) {
					encodingException = uee;
				}
				if (!valid) {
					String message = "用户元数据的名称与REST服务接口不兼容,"
							+ " 仅 ASCII characters被出现在HTTP HEADS:" + key;
					if (encodingException == null) {
						logger.error(message);
						throw new ServiceException(message);
					}
					logger.error(message, encodingException);
					throw new ServiceException(message, encodingException);
				}

				// 用户元数据的名称不能重复
				String existing = (String) existenceTest.get(key.toLowerCase());
				if (existing == null || existing.equals(value)) {
					request.addHeader(key, value);
					existenceTest.put(key.toLowerCase(), value);
				} else {
					String message = "元数据重复,重复的元数据的key: '" + key + "',所有的元数据: "
							+ metadata;
					logger.error(message);
					throw new ServiceException(message);
				}
			}
		}
	}

	/**
	 * Uploads with the object's key, content type and metadata and discards the returned header
	 * map.
	 */
	protected void putStorageObject(String bucketName, StorageObject object,
			HttpEntity entity, Map urlParams,
			ServicePoint servicePoint) {

		putObjectGetHeaders(bucketName, object.getKey(), object
				.getContentType(), entity, object.getMetadata(), urlParams,
				servicePoint);

	}

	/**
	 * Prepares headers as putObjectGetHeaders does, then returns the response body as text. It is
	 * decoded with the platform default charset and joined without line breaks. A read failure is
	 * printed, and whatever was read so far is returned.
	 */
	protected String putAndReadBody(String bucketName, String key,
			String contentType8BitEncoding, HttpEntity entity, Map metadata,
			Map urlParams, ServicePoint servicePoint) {
		Map headers;
		if (metadata == null) {
			headers = new HashMap();
		} else {
			headers = new HashMap(metadata);
		}
		if (contentType8BitEncoding != null) {
			headers.put("Content-Type", contentType8BitEncoding);
		} else {
			headers.put("Content-Type", "application/octet-stream");
		}

		HttpResponse response = this.doPut(bucketName, key, headers, urlParams, entity,
				true, servicePoint);
		BufferedReader br = null;
		StringBuilder responseBody = new StringBuilder();
		String line;
		if (response.getEntity() != null) {
			try {
				br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				while ((line = br.readLine()) != null) {
					responseBody.append(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (response != null) {
					// Drains and releases the entity so the connection can be reused.
					org.apache.http.util.EntityUtils.consumeQuietly(response.getEntity());
				}
			}
		}
		return responseBody.toString();
	}

	/**
	 * Returns null here; overriding clients supply the prefix.
	 */
	@Override
	public String getHeaderPrefix() {

		return null;
	}

	@Override
	public String getMetaPrefix() {
		return null;
	}
	
	/**
	 * Returns null here; overriding clients supply the host used by buildRequest.
	 */
	public String getEndpoint(){
		return null;
	}

}
