package com.jd.im.seller.activity;

import android.view.KeyEvent;
import android.widget.TextView;

class QuickReplyEditorActionListener implements TextView.OnEditorActionListener {
    final QuickReplyNewActivity activity;

    QuickReplyEditorActionListener(QuickReplyNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false lets the default action run.
        return false;
    }
}
