package com.jd.im.seller.adapter;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jd.im.seller.activity.WebViewActivity;

/**
 * Link in a 订单消息 row: a click opens its URL in WebViewActivity.
 */
class OrderNoticeLinkSpan extends ClickableSpan {
    final OrderNoticeAdapter adapter;
    private final String url;

    OrderNoticeLinkSpan(OrderNoticeAdapter adapter, String url) {
        this.adapter = adapter;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(adapter.context, WebViewActivity.class);
        intent.putExtra("url", url);
        adapter.context.startActivity(intent);
    }
}
