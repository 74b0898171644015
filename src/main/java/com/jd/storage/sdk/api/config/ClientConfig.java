package com.jd.storage.sdk.api.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.jd.storage.constant.StorageConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * jss服务器一些配置
 * 
 * 
 */
public class ClientConfig {

    private static final Log LOG = LogFactory.getLog(ClientConfig.class);

    /**
     * Loaded at class init from the class path. A missing file leaves the properties empty, and a
     * read error is logged, not thrown.
     */
    private static ClientConfig fileInstance = new ClientConfig(StorageConstants.configFileName);

    /**
     * getInstance returns this instance, which reads no file, only when fileInstance is unset. Its
     * getters return defaults until setHostConfig fills it.
     */
    private static ClientConfig defaultInstance = new ClientConfig();

    private Properties properties = new Properties();

    private ClientConfig() {

    }

    /**
     * 通过配置文件创建config 内部调用
     * 
     * @param configFileName
     */
    private ClientConfig(String configFileName) {

	InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(configFileName);
	if (inputStream != null) {
	    try {
		properties.load(inputStream);
	    } catch (IOException e) {
		LOG.error("load " + configFileName + " file faild,please check" , e);
	    } finally {
		try {
		    inputStream.close();
		} catch (IOException e) {
		}
	    }
	}
    }

    /**
     * 获得默认实例 
     * @return ClientConfig 返回配置信息实例
     */
    public static ClientConfig getInstance() {
	return fileInstance != null ? fileInstance : defaultInstance;
    }

    /**
     * 修改服务器 
     * @param host 主机地址
     * @param connectTimeout 连接超时
     */
    public void setHostConfig(String host, String connectTimeout) {

	if (fileInstance == null) {
	    properties = new Properties();
	}
	// 设置主机
	properties.put(StorageConstants.hostNameKey, host);
	// Stored as text and parsed by getConnectTimeout, where a non-numeric value throws
	// NumberFormatException. A null host or timeout throws NullPointerException here.
	properties.put(StorageConstants.connectTimeoutKey, connectTimeout);
    }

    /**
     * 获得主机地址 
     * @return String 主机地址字符串
     */
    public String getHost() {
	// The fallback is read from StorageConstants when called, so it reflects any change made to
	// defaultHost.
	return properties.getProperty(StorageConstants.hostNameKey, StorageConstants.defaultHost);
    }

    /**
     * 获得socket连接过期时间 
     * @return int 连接过期时间
     */
    public int getSocketTimeout() {
	// Integer.valueOf throws NumberFormatException on a non-numeric value. The default "10000"
	// differs from the initial StorageConstants.socketTimeout of 30000.
	return Integer.valueOf(properties.getProperty(StorageConstants.socketTimeoutKey,
		StorageConstants.defaultSocketTimeoutValue));
    }

    /**
     * 获得连接过期时间 
     * @return int 连接过期时间
     */
    public int getConnectTimeout() {
	return Integer.valueOf(properties.getProperty(StorageConstants.connectTimeoutKey,
		StorageConstants.defaultConnectTimeoutValue));
    }
}
