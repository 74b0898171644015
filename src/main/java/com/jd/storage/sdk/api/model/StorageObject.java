/*
 * Describes one local file to upload. The file supplies the content, its length and a new read
 * stream on each call. The file's name, taken once at construction, serves as both key and display
 * name and decides the guessed content type. Callers fill in the bucket name and metadata before
 * the upload; getMetadata returns the map itself, which starts empty, so entries are added in
 * place.
 */
package com.jd.storage.sdk.api.model;

import com.jd.storage.sdk.exception.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * A file to upload. Its key (name) is the file's name; the content type is guessed from
 * that name (null when unknown, then sent as application/octet-stream).
 */
public class StorageObject {

	private File dataSource;
	private String key;
	private String bucketName;
	private Map metadata = new HashMap();
	private boolean modified = true;

	public StorageObject(File file) {
		this.dataSource = file;
		this.key = file.getName();
	}

	public File getDataSource() {
		return dataSource;
	}

	public boolean isDataSourceReady() {
		// False for a missing path, a directory or an unreadable file, so it can be checked before
		// a stream is opened.
		return dataSource.isFile() && dataSource.canRead();
	}

	public long getContentLength() {
		return dataSource.length();
	}

	public String getName() {
		return key;
	}

	public String getKey() {
		return key;
	}

	public InputStream getDataInputStream() {
		try {
			// Each call opens a new stream, which the caller owns and must close.
			return new FileInputStream(dataSource);
		} catch (FileNotFoundException e) {
			throw new ServiceException("object's data source is null", "object119", e);
		}
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public String getContentType() {
		return URLConnection.guessContentTypeFromName(key);
	}

	public Map getMetadata() {
		return metadata;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketName() {
		return bucketName;
	}
}
