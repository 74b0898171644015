/*
 * Cancel listener for the update choice dialog; its body is empty, so cancelling sends no result
 * to the callback.
 */
package com.jd.im.seller.utils;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnCancelListener {

    // 父容器
    final UpdateActionRunnable owner;

    UpdateCancelListener(UpdateActionRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
