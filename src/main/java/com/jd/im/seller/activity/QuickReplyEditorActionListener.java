/*
 * Editor action handler for the new quick reply screen that shows the received action id in a
 * short toast. Returning false leaves the action to the editor's default handling.
 */
package com.jd.im.seller.activity;

import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

class QuickReplyEditorActionListener implements TextView.OnEditorActionListener {
    final QuickReplyNewActivity activity;

    QuickReplyEditorActionListener(QuickReplyNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Toast.makeText(activity, String.valueOf(actionId), Toast.LENGTH_SHORT).show();
        return false;
    }
}
