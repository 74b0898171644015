/*
 * Dialog button handler that clears every after-sale notice. It deletes them from the database,
 * empties the activity's in-memory list and redraws the adapter. It then asks the session manager
 * to refresh and calls the application's sendShowNotification with 1.
 */
package com.jd.im.seller.activity;

import android.content.DialogInterface;

import com.jd.im.seller.SessionManager;
import com.jd.im.seller.database.SellerDbHelper;

class AfterSaleNoticeClearListener implements DialogInterface.OnClickListener {
    final AfterSaleNoticeActivity activity;

    AfterSaleNoticeClearListener(AfterSaleNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SellerDbHelper.getInstance().deleteAllAfterSaleNotices();
        activity.notices.clear();
        activity.adapter.notifyDataSetChanged();
        SessionManager.getInstance().refreshAll();
        activity.application.sendShowNotification(1);
    }
}
