/*
 * Dialog button handler for the product notice screen whose only action is to dismiss the dialog
 * it belongs to.
 */
package com.jd.im.seller.activity;

import android.content.DialogInterface;

class ProductNoticeDismissListener implements DialogInterface.OnClickListener {
    final ProductNoticeActivity activity;

    ProductNoticeDismissListener(ProductNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
