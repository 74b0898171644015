package com.jd.im.seller.fragment;

import android.view.View;

// 订单更新通知
class OrderNoticeClickListener implements View.OnClickListener {
    final MessageCenterFragment fragment;

    OrderNoticeClickListener(MessageCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openOrderNotices();
    }
}
