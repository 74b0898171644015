package com.jd.im.seller.activity;

import android.content.DialogInterface;

class ProductNoticeDismissListener implements DialogInterface.OnClickListener {
    final ProductNoticeActivity activity;

    ProductNoticeDismissListener(ProductNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // Closes the dialog without clearing any product notices.
        paramDialogInterface.dismiss();
    }
}
