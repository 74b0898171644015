/*
 * Callback that PullDownListView fires once a pull is released past the threshold.
 */
package com.jd.im.seller.widget;

public abstract interface OnRefreshListener {
    /**
     * 当下拉列表刷新时调用该方法
     */
    public abstract void onRefresh();
}
