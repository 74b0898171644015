/*
 * Caches the title, time and content TextViews of one system-notice row, stored as the row view's
 * tag.
 */
package com.jd.im.seller.adapter;

import android.widget.TextView;

class SystemNoticeHolder {
    public TextView titleView;
    public TextView timeView;
    public TextView contentView;

    final SystemNoticeAdapter adapter;
    
    SystemNoticeHolder(SystemNoticeAdapter adapter){
    	this.adapter = adapter;
    }
}
