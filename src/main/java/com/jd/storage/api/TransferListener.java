package com.jd.storage.api;

/**
 * Both callbacks identify the transfer by the object's MD5 string, not by its name.
 */
public interface TransferListener {

    /**
     * 记录传输速度
     * 
     * @param md5
     *            存储对象的MD5标识
     * @param byteCount
     *            已传输数据量
     * @param totalCount
     *            总数据量
     * @param elapsedTime
     *            已耗费的时间
     */
    void recordTransfer(String md5, long byteCount, long totalCount, long elapsedTime);

    /**
     * 记录最终收到传输数据总大小
     * 
     * @param md5
     * @param totalBytes
     */
    void recordSize(String md5, long totalBytes);

}
