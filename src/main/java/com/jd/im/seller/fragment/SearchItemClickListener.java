package com.jd.im.seller.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jd.im.seller.activity.ChatActivity;
import com.jd.im.seller.entity.UserEntity;
import com.jd.im.seller.utils.CacheUtils;

// 实现AutoCompleteTextView功能
class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final FriendListFragment fragment;

    SearchItemClickListener(FriendListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        if (fragment.searchAdapter != null) {
            UserEntity user = fragment.searchAdapter.getFriend(position);
            user.isWaiter = true;
            // 更新
            user.sid = CacheUtils.getSessionId(user.pin);
            Intent chatIntent = new Intent(fragment.getActivity(), ChatActivity.class);
            chatIntent.putExtra("user", user);
            fragment.startActivity(chatIntent);
        }
    }
}
