/*
 * Click handler for the search screen's close view; it finishes JosOrderSearchActivity.
 */
package com.jd.im.seller.activity;

import android.view.View;

class OrderSearchCloseListener implements View.OnClickListener {
    final JosOrderSearchActivity activity;

    OrderSearchCloseListener(JosOrderSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
