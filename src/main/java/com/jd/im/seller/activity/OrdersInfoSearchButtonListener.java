/*
 * Opens JosOrderSearchActivity from the orders screen without finishing it, so the orders screen
 * stays beneath the search screen.
 */
package com.jd.im.seller.activity;

import android.content.Intent;
import android.view.View;

class OrdersInfoSearchButtonListener implements View.OnClickListener {
    final JosOrdersInfoActivity activity;

    OrdersInfoSearchButtonListener(JosOrdersInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        //  启动查询窗口
        Intent intent = new Intent(activity, JosOrderSearchActivity.class);
        activity.startActivity(intent);
    }
}
