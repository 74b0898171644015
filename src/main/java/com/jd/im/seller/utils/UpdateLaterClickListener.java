/*
 * Handles the later button of the update choice dialog; its empty body sends no result to the
 * callback.
 */
package com.jd.im.seller.utils;

import android.content.DialogInterface;

class UpdateLaterClickListener implements DialogInterface.OnClickListener {

    // 父容器
    final UpdateActionRunnable owner;

    UpdateLaterClickListener(UpdateActionRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
