/*
 * Caches the title, time and content TextViews of one product-notice row, kept as the row view's
 * tag.
 */
package com.jd.im.seller.adapter;

import android.widget.TextView;

class ProductNoticeHolder {
    public TextView titleView;
    public TextView timeView;
    public TextView contentView;

    final ProductNoticeAdapter adapter;
    
    ProductNoticeHolder(ProductNoticeAdapter adapter){
    	this.adapter = adapter;
    }
}
