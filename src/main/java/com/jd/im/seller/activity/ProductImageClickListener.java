/*
 * Click handler bound to one product row. It keeps the OrderFormActivity and that row's Producer,
 * and on click starts WebViewActivity from the activity.
 */
package com.jd.im.seller.activity;

import android.content.Intent;
import android.view.View;

import com.jd.im.seller.message.Producer;

/**
 * Opens the clicked product's page (its url) in WebViewActivity.
 */
class ProductImageClickListener implements View.OnClickListener {
    final OrderFormActivity activity;
    private final Producer product;

    ProductImageClickListener(OrderFormActivity activity, Producer product) {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        // The product's url goes in under the extra key "url"; a null url is passed through
        // unchanged.
        intent.putExtra("url", product.url);
        activity.startActivity(intent);
    }
}
