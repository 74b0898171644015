package com.jd.im.seller.fragment;

import android.view.View;

// 系统消息入口
class SystemNoticeClickListener implements View.OnClickListener {
    final MessageCenterFragment fragment;

    SystemNoticeClickListener(MessageCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openSystemNotices();
    }
}
