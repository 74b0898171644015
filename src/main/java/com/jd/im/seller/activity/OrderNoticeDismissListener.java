/*
 * Dialog button handler for the order notice screen whose only action is to dismiss the dialog it
 * belongs to.
 */
package com.jd.im.seller.activity;

import android.content.DialogInterface;

class OrderNoticeDismissListener implements DialogInterface.OnClickListener {
    final OrderNoticeActivity activity;

    OrderNoticeDismissListener(OrderNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
