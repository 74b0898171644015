package com.jd.im.seller.fragment;

import android.widget.ExpandableListView;

import com.jd.im.seller.utils.KeyboardUtils;

// 处理是否隐藏键盘
class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {

    final FriendListFragment fragment;
    GroupExpandListener(FriendListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        KeyboardUtils.hideKeyboard(fragment.getActivity(), fragment.searchView);
    }
}
