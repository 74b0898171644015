package com.jd.im.seller.fragment;

import com.jd.im.seller.widget.OnRefreshListener;

// 监听好友列表下拉事件,重新获取好友列表
public class PullRefreshListener implements OnRefreshListener {
    final FriendListFragment fragment;

    @Override
    public void onRefresh() {
        new FriendListRefreshTask(this).execute();
    }

    public PullRefreshListener(FriendListFragment fragment) {
        this.fragment = fragment;
    }
}
