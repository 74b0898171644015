/*
 * Back-press listener holding a JosOperationStateInfoActivity that consumes nothing and changes
 * nothing when called.
 */
package com.jd.im.seller.activity;

import com.jd.im.seller.widget.OnBackPressedListener;

class LateDayPickerBackListener implements OnBackPressedListener {
    final JosOperationStateInfoActivity activity;

    LateDayPickerBackListener(JosOperationStateInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * Back presses reaching this listener do nothing.
     */
    @Override
    public void onBackPressed() {
    }
}
