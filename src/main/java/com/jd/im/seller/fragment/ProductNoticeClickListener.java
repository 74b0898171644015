package com.jd.im.seller.fragment;

import android.view.View;

// 商品更新通知
class ProductNoticeClickListener implements View.OnClickListener {
    final MessageCenterFragment fragment;

    ProductNoticeClickListener(MessageCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openProductNotices();
    }
}
