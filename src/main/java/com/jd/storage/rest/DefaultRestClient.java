/*
 * Configures a StorageClientBase with the default host as endpoint and empty header and metadata
 * prefixes.
 */
package com.jd.storage.rest;

import com.jd.storage.api.StorageClientBase;
import com.jd.storage.constant.StorageConstants;
import com.jd.storage.sdk.client.ServiceConfig;

public class DefaultRestClient extends StorageClientBase {

	public DefaultRestClient(ServiceConfig config) {
		super(config);
	}

	@Override
	public String getHeaderPrefix() {
		return "";
	}

	@Override
	public String getMetaPrefix() {
		return "";
	}
	
	@Override
	public String getEndpoint() {
		return StorageConstants.defaultHost;
	}

}
