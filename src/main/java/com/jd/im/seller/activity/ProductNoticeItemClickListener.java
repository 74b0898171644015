/*
 * Receives item clicks from the product notice list while holding the activity; a click leaves the
 * list and screen as they are.
 */
package com.jd.im.seller.activity;

import android.view.View;
import android.widget.AdapterView;

class ProductNoticeItemClickListener implements AdapterView.OnItemClickListener {
    final ProductNoticeActivity activity;

    ProductNoticeItemClickListener(ProductNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    }
}
