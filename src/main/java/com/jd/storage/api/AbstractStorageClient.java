/*
 * Checks a bucket name and a storage object, then hands the upload to the subclass's
 * putObjectInternal; out-link URLs are likewise delegated to generateUrlInternal with fixed
 * arguments. Each check throws ServiceException with a code that matches an ErrorCode entry, so
 * callers can look up the message. Subclasses supply the transport and the header and metadata
 * prefixes. filterHeaders uses those prefixes to turn plain user headers into metadata headers.
 */
package com.jd.storage.api;

import com.jd.storage.constant.ServicePoint;
import com.jd.storage.sdk.api.model.StorageObject;
import com.jd.storage.sdk.api.util.NameValidator;
import com.jd.storage.sdk.api.util.UrlEncoder;
import com.jd.storage.sdk.client.ServiceConfig;
import com.jd.storage.sdk.exception.ServiceException;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

/**
 * <p>
 * 存储客户端抽象基类
 */
public abstract class AbstractStorageClient {

    protected ServiceConfig config = null;
    private boolean initialized = false;

    public AbstractStorageClient(ServiceConfig config) {
	this.config = config;
    }

    /**
     * <p>
     * 验证对象元信息
     * 
     * @param object
     *            存储对象
     * @throws ServiceException
     *             验证对象元信息失败
     */
    private void validateObject(StorageObject object) {

	// Checks run in a fixed order: data source, then size, then name. A null data source and one
	// that is not ready both give "object119".
	if (object.getDataSource() == null
		|| !object.isDataSourceReady()) {
	    throw new ServiceException(
		    "object's data source is null", "object119");
	}
	// 5G
	if (object.getContentLength() >= 5368709120L) {
	    // 5368709120 is 5 × 1024³. The test is >=, so a length of exactly 5 GiB is also rejected.
	    throw new ServiceException(
		    "object's content length over 5g","object120");
	}

	// A name made only of spaces, such as "  ", is rejected. The trim is used only for this test;
	// the object's name is not changed.
	if (object.getName() == null
		|| "".equals(object.getName().trim())) {
	    throw new ServiceException(
		    "Empty Object name", "object118");
	}

	// The limit is 100 as counted by NameValidator.getLength, which the message also reports.
	if (!NameValidator.isLengthValid(object.getName(), 100)) {
	    throw new ServiceException(
		    "Object name："
			    + object.getName()
			    + " length is more than 100<"
			    + NameValidator.getLength(object
				    .getName()) + ".", "object116");
	}

	// The character test runs last, so a name that is both too long and has bad characters reports
	// the length error ("object116").
	if (!NameValidator.hasValidCharacters(object.getName())) {
	    throw new ServiceException(
		    "Object name: "
			    + object.getName()
			    + ", contain invalidate characator.", "object117");
	}

    }

    /**
     * <p>
     * 验证存储空间名称合法性
     * 
     * @param bucketName
     *            存储空间名称
     * @throws ServiceException
     *             存储空间名称验证失败
     */
    private void validateBucketName(String bucketName) {

	// Bucket errors use the bare codes "118", "116" and "117" without the "object" prefix,
	// matching the bucket entries of ErrorCode.
	if (bucketName == null
		|| "".equals(bucketName.trim())) {
	    throw new ServiceException("Empty Bucket name", "118");
	}

	if (!NameValidator.isLengthValid(bucketName, 100)) {
	    throw new ServiceException("Bucket name："
		    + bucketName + " length is more than 100<"
		    + NameValidator.getLength(bucketName) + ".", "116");
	}

	if (!NameValidator.hasValidCharacters(bucketName)) {
	    throw new ServiceException("Bucket name: "
		    + bucketName + ", contain invalidate characator.", "117");
	}
    }

    public ServiceConfig getConfig() {
	return config;
    }

    /**
     * <p>
     * 存储数据
     * 
     * @param bucketName
     *            存储空间名称
     * @param object
     *            存储对象
     * @return object存储对象
     * @throws ServiceException
     *             数据存储异常
     * 
     */
    public StorageObject putObject(String bucketName, StorageObject object) {

	// The bucket is checked before the object, so a bad bucket name is reported even when the
	// object is also invalid. The upload runs only if both checks pass.
	validateBucketName(bucketName);
	validateObject(object);
	
	// Plain uploads always go to the PLATFORM service point, with both file and is100Continue
	// false.
	return this.putObjectInternal(bucketName, object,
		ServicePoint.PLATFORM, false, false);
    }

    protected abstract StorageObject putObjectInternal(
	    String bucketName,
	    StorageObject object,
	    ServicePoint type,
	    boolean file,
	    boolean is100Continue);

    /**
     * 
     * <p>
     * 构建外链访问对象的url
     * 
     * @param bucketName
     *            存储空间名称
     * @param objectKey
     *            对象名称
     * @param tempUrlExpires
     *            外链有效时间
     * @return
     */
    public String generateUrl(String bucketName, String objectKey,
	    int tempUrlExpires) {
	// Always uses the out-link service point with isSecret false.
	return this.generateUrlInternal(bucketName, objectKey, tempUrlExpires,
		false, ServicePoint.OUTLINKSERVICEPOINT);
    }

    /**
     * <p>
     * 构建外链访问对象的url
     * 
     * @param bucketName
     *            存储空间名称
     * @param objectKey
     *            对象名称
     * @param tempUrlExpires
     *            外链有效时间
     * @param type
     *            外链rest入口
     * @return
     */
    protected abstract String generateUrlInternal(String bucketName,
	    String objectKey, int tempUrlExpires, boolean isSecret,
	    ServicePoint type);

    /**
     * 
     * <p>
     * 过滤Collection的头标签
     * 
     * @param headers
     *            请求头Map
     * @return 请求头Map
     */
    public Map filterHeaders(Map headers) {
	// Builds a new map and leaves the input unchanged; a null input gives an empty map.
	Map filteredHeaders = new HashMap();
	if (headers != null) {
	    for (Iterator i = headers.entrySet().iterator(); i.hasNext();) {
		Entry entry = (Entry) i.next();
		// Keys are cast to String, so a non-String key throws ClassCastException.
		String key = (String) entry.getKey();
		Object value = entry.getValue();
		// Content-Length is dropped in any letter case, e.g. "Content-Length".
		if (!key.toLowerCase().equals("content-length")) {
		    // Reserved headers are matched in lower case, but the header-prefix test is
		    // case-sensitive on the original key. With a meta prefix P, key "color" is stored as P
		    // + "color".
		    if (!UrlEncoder.reservedHeaders
			    .contains(key.toLowerCase(Locale.getDefault()))
			    && !key.startsWith(getHeaderPrefix())) {
			key = getMetaPrefix() + key;
		    }
		    filteredHeaders.put(key, value);
		}
	    }
	    return filteredHeaders;
	} else {
	    return filteredHeaders;
	}
    }

    /**
     * 
     * <p>
     * 获取当前日期
     * 
     * @return date 当前日期
     */
    public Date now() {
	return new Date(System.currentTimeMillis());
    }

    /**
     * Headers that already start with this prefix pass filterHeaders unchanged.
     */
    public abstract String getHeaderPrefix();

    public abstract String getMetaPrefix();

}
