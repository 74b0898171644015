package com.jd.im.seller.activity;

import com.jd.im.seller.widget.OnBackPressedListener;

class OperationStateActionListener implements OnBackPressedListener {
    final JosOperationStateInfoActivity activity;

    OperationStateActionListener(JosOperationStateInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * Back presses reaching this listener do nothing.
     */
    @Override
    public void onBackPressed() {
    }
}
