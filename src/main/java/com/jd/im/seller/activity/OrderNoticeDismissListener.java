package com.jd.im.seller.activity;

import android.content.DialogInterface;

class OrderNoticeDismissListener implements DialogInterface.OnClickListener {
    final OrderNoticeActivity activity;

    OrderNoticeDismissListener(OrderNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // Closes the dialog without clearing any order notices.
        paramDialogInterface.dismiss();
    }
}
