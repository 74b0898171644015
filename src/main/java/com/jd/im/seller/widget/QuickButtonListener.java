/*
 * Callback for a quick-button click, given the clicked view.
 */
package com.jd.im.seller.widget;

import android.view.View;

/**
 * 快捷按钮点击回调接口
 *
 */
public interface QuickButtonListener {
    void QuickButtonOnClick(View v);

}
