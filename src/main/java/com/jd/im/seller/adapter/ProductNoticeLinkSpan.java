/*
 * The link's context comes from the product adapter, and a click is handled entirely by
 * SystemNoticeLinkSpan.
 */
package com.jd.im.seller.adapter;

/**
 * Link in a 价格修改报警/售后消息 row: a click opens its URL in WebViewActivity.
 */
class ProductNoticeLinkSpan extends SystemNoticeLinkSpan {

    ProductNoticeLinkSpan(ProductNoticeAdapter adapter, String url) {
        super(adapter.context, url);
    }
}
