/*
 * The link's context comes from the order adapter, and a click is handled entirely by
 * SystemNoticeLinkSpan.
 */
package com.jd.im.seller.adapter;

/**
 * Link in a 订单消息 row: a click opens its URL in WebViewActivity.
 */
class OrderNoticeLinkSpan extends SystemNoticeLinkSpan {

    OrderNoticeLinkSpan(OrderNoticeAdapter adapter, String url) {
        super(adapter.context, url);
    }
}
