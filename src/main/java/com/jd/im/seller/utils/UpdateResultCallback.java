package com.jd.im.seller.utils;

/**
 * 更新操作回调...
 */
public interface UpdateResultCallback {

    /**
     * 更新操作的结果...
     *
     * @param type 结果类型
     */
    void onResult(int type);

}
