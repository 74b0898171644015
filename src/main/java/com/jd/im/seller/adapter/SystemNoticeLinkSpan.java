/*
 * A clickable span that keeps a context and a URL; a click starts WebViewActivity with the URL.
 * The order and product subclasses differ only in which adapter's context they pass in.
 */
package com.jd.im.seller.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jd.im.seller.activity.WebViewActivity;

/**
 * Link in a notice row (系统消息; the order and price rows through their subclasses): a click
 * opens its URL in WebViewActivity.
 */
class SystemNoticeLinkSpan extends ClickableSpan {
    private final Context context;
    private final String url;

    /**
     * Delegates to the Context constructor with the adapter's context.
     */
    SystemNoticeLinkSpan(SystemNoticeAdapter adapter, String url) {
        this(adapter.context, url);
    }

    SystemNoticeLinkSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The URL is carried under the extra key "url"; any other key name would not reach the
        // activity under that name.
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
