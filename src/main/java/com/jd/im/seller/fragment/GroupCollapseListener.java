package com.jd.im.seller.fragment;

import android.widget.ExpandableListView;

import com.jd.im.seller.utils.KeyboardUtils;

class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {

    final FriendListFragment fragment;
    GroupCollapseListener(FriendListFragment fragment){
        this.fragment=fragment;
    }
    @Override
    public void onGroupCollapse(int groupPosition) {
        KeyboardUtils.hideKeyboard(fragment.getActivity(), fragment.searchView);
    }
}
