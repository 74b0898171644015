/*
 * Dialog cancel listener that calls onRefreshHook on the JosOperationStateInfoActivity passed at
 * construction whenever the dialog is cancelled.
 */
package com.jd.im.seller.activity;

import android.content.DialogInterface;

class OperationStateCancelListener implements DialogInterface.OnCancelListener {
    final JosOperationStateInfoActivity activity;

    OperationStateCancelListener(JosOperationStateInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.onRefreshHook();
    }
}
