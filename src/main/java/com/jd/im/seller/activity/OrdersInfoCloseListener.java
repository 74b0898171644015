/*
 * Click handler for the orders screen's close view; it finishes JosOrdersInfoActivity.
 */
package com.jd.im.seller.activity;

import android.view.View;

class OrdersInfoCloseListener implements View.OnClickListener {
    final JosOrdersInfoActivity activity;

    OrdersInfoCloseListener(JosOrdersInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
