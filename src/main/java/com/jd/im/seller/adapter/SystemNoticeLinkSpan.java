package com.jd.im.seller.adapter;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jd.im.seller.activity.WebViewActivity;

/**
 * Link in a 系统消息 row: a click opens its URL in WebViewActivity.
 */
class SystemNoticeLinkSpan extends ClickableSpan {
    final SystemNoticeAdapter adapter;
    private final String url;

    SystemNoticeLinkSpan(SystemNoticeAdapter adapter, String url) {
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
