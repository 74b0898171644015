package com.jd.im.seller.fragment;

import android.view.View;

// 清除搜索
class ClearSearchListener implements View.OnClickListener {
    final FriendListFragment fragment;

    ClearSearchListener(FriendListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.searchView.setText("");
    }
}
