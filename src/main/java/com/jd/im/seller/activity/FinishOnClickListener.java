/*
 * Click listener that closes the JosOperationStateInfoActivity it was built with by calling finish
 * on any click of its view.
 */
package com.jd.im.seller.activity;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final JosOperationStateInfoActivity activity;

    FinishOnClickListener(JosOperationStateInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
