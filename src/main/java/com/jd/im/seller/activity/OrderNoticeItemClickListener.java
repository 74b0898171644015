/*
 * Receives item clicks from the order notice list while holding the activity; a click leaves the
 * list and screen as they are.
 */
package com.jd.im.seller.activity;

import android.view.View;
import android.widget.AdapterView;

class OrderNoticeItemClickListener implements AdapterView.OnItemClickListener {
    final OrderNoticeActivity activity;

    OrderNoticeItemClickListener(OrderNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    }
}
