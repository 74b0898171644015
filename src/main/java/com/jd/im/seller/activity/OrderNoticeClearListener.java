/*
 * Dialog button handler that clears every order notice. It deletes them from the database, empties
 * the activity's list and redraws the adapter, then asks the session manager to refresh.
 */
package com.jd.im.seller.activity;

import android.content.DialogInterface;

import com.jd.im.seller.SessionManager;
import com.jd.im.seller.database.SellerDbHelper;

class OrderNoticeClearListener implements DialogInterface.OnClickListener {
    final OrderNoticeActivity activity;

    OrderNoticeClearListener(OrderNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SellerDbHelper.getInstance().deleteAllOrderNotices();
        activity.notices.clear();
        activity.adapter.notifyDataSetChanged();
        SessionManager.getInstance().refreshAll();
    }
}
