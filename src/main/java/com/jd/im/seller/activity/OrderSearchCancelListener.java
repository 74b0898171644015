/*
 * When the search screen's dialog is cancelled, hands control to the activity's onEmptyHook.
 */
package com.jd.im.seller.activity;

import android.content.DialogInterface;

class OrderSearchCancelListener implements DialogInterface.OnCancelListener {
    final JosOrderSearchActivity activity;

    OrderSearchCancelListener(JosOrderSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.onEmptyHook();
    }
}
