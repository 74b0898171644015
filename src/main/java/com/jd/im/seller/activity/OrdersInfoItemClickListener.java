/*
 * Receives item clicks from the orders list and reads the item at the clicked position; nothing on
 * screen changes as a result.
 */
package com.jd.im.seller.activity;

import android.view.View;
import android.widget.AdapterView;

class OrdersInfoItemClickListener implements AdapterView.OnItemClickListener {
    final JosOrdersInfoActivity activity;

    OrdersInfoItemClickListener(JosOrdersInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        parent.getItemAtPosition(position);
    }
}
