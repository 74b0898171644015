/*
 * A static block copies the host and both timeouts from ClientConfig into StorageConstants once,
 * when this class is first loaded. Later changes to ClientConfig do not reach those fields.
 */
package com.jd.storage.api;

import com.jd.storage.sdk.api.config.ClientConfig;
import com.jd.storage.constant.StorageConstants;
import com.jd.storage.rest.AbstractRestClient;
import com.jd.storage.sdk.client.ServiceConfig;

/**
 * <p>存储客户端代理基类
 *
 */
public abstract class StorageClientBase extends AbstractRestClient {
    static {
	StorageConstants.defaultHost = ClientConfig.getInstance().getHost();
	StorageConstants.socketTimeout = ClientConfig.getInstance().getSocketTimeout();
	StorageConstants.connectTimeout = ClientConfig.getInstance().getConnectTimeout();
    }

    public StorageClientBase(ServiceConfig config) {
	super(config);
    }

}
