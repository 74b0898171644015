package com.jd.im.seller.fragment;

import android.view.View;

// 售后通知
class AfterSaleNoticeClickListener implements View.OnClickListener {
    final MessageCenterFragment fragment;

    AfterSaleNoticeClickListener(MessageCenterFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View view) {
        fragment.openAfterSaleNotices();
    }
}
