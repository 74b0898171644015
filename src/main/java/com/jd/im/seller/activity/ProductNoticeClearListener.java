/*
 * Dialog button handler that clears every product notice. It deletes them from the database,
 * empties productNotices and redraws the adapter. It then asks the session manager to refresh and
 * calls sendShowNotification with 1.
 */
package com.jd.im.seller.activity;

import android.content.DialogInterface;

import com.jd.im.seller.SessionManager;
import com.jd.im.seller.database.SellerDbHelper;

class ProductNoticeClearListener implements DialogInterface.OnClickListener {
    final ProductNoticeActivity activity;

    ProductNoticeClearListener(ProductNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SellerDbHelper.getInstance().deleteAllProductNotices();
        activity.productNotices.clear();
        activity.adapter.notifyDataSetChanged();
        SessionManager.getInstance().refreshAll();
        activity.application.sendShowNotification(1);
    }
}
