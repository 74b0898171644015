/*
 * When the orders screen's dialog is cancelled, hands control to the activity's onRefreshHook and
 * does nothing else.
 */
package com.jd.im.seller.activity;

import android.content.DialogInterface;

class OrdersInfoCancelListener implements DialogInterface.OnCancelListener {
    final JosOrdersInfoActivity activity;

    OrdersInfoCancelListener(JosOrdersInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.onRefreshHook();
    }
}
