/*
 * Back-press listener for JosOperationStateInfoActivity whose handler is empty, so a press
 * reaching it has no effect.
 */
package com.jd.im.seller.activity;

import com.jd.im.seller.widget.OnBackPressedListener;

class MonthPickerBackListener implements OnBackPressedListener {
    final JosOperationStateInfoActivity activity;

    MonthPickerBackListener(JosOperationStateInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * Back presses reaching this listener do nothing.
     */
    @Override
    public void onBackPressed() {
    }
}
