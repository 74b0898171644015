/*
 * Another do-nothing back-press listener for JosOperationStateInfoActivity; the activity reference
 * it keeps is not used.
 */
package com.jd.im.seller.activity;

import com.jd.im.seller.widget.OnBackPressedListener;

class LateMonthPickerBackListener implements OnBackPressedListener {
    final JosOperationStateInfoActivity activity;

    LateMonthPickerBackListener(JosOperationStateInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * Back presses reaching this listener do nothing.
     */
    @Override
    public void onBackPressed() {
    }
}
