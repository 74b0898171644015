package com.jd.im.seller.fragment;

import android.view.View;
import android.widget.AutoCompleteTextView;

// 处理搜索查询条文本焦点
class SearchFocusListener implements View.OnFocusChangeListener {
    final FriendListFragment fragment;

    SearchFocusListener(FriendListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        AutoCompleteTextView actv = (AutoCompleteTextView) view;
        if (hasFocus) {
            actv.showDropDown();
        }
    }
}
