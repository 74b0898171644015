/*
 * Caches the three TextViews of one order-notice row, stored as that row's view tag.
 */
package com.jd.im.seller.adapter;

import android.widget.TextView;

class OrderNoticeHolder {
    public TextView titleView;
    public TextView timeView;
    public TextView contentView;

    final OrderNoticeAdapter adapter;
    
    OrderNoticeHolder(OrderNoticeAdapter adapter){
    	this.adapter = adapter;
    }
}
