/*
 * Wraps an input stream and its byte count in an Apache HTTP entity, so an object's data is sent
 * with a declared length.
 */
package com.jd.storage.sdk.api.model;

import java.io.InputStream;

import org.apache.http.entity.InputStreamEntity;

/**
 * <p>
 * Streams the object's data with its known length.
 */
public class ObjectBody extends InputStreamEntity {

	public ObjectBody(InputStream content, long length) {
		super(content, length);
	}
}
