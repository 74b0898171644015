package com.jd.im.seller.fragment;

import android.widget.Toast;

class RefreshFailedRunnable implements Runnable {
    final FriendListFragment fragment;

    RefreshFailedRunnable(final FriendListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.friendListView != null) {
            fragment.friendListView.refreshComplete();
            Toast.makeText(fragment.getActivity(), "刷新失败", Toast.LENGTH_SHORT).show();
        }
    }
}
