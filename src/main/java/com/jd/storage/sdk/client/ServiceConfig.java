/*
 * Holds the account's key pair as given; nothing here checks either key, so a null secret key
 * surfaces when RequestSigner.sign uses it.
 */
package com.jd.storage.sdk.client;

/**
 * <p>
 * The storage account's access keys: accessKey names the account in the "Token" header,
 * secretKey signs each request (see RequestSigner).
 */
public class ServiceConfig {

	private String accessKey;
	private String secretKey;

	public ServiceConfig(String accessKey, String secretKey) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public String getSecretKey() {
		return secretKey;
	}
}
