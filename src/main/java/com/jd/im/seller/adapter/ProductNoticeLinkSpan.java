package com.jd.im.seller.adapter;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jd.im.seller.activity.WebViewActivity;

/**
 * Link in a 价格修改报警/售后消息 row: a click opens its URL in WebViewActivity.
 */
class ProductNoticeLinkSpan extends ClickableSpan {
    final ProductNoticeAdapter adapter;
    private final String url;

    ProductNoticeLinkSpan(ProductNoticeAdapter adapter, String url) {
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
