/*
 * TimerTask that asks the input method manager to show the soft keyboard for the quick reply
 * content field; it runs on the thread of whichever Timer schedules it.
 */
package com.jd.im.seller.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class QuickReplyShowKeyboardTask extends TimerTask {
    final QuickReplyNewActivity activity;

    QuickReplyShowKeyboardTask(QuickReplyNewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        ((InputMethodManager) activity.contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(activity.contentEdit, 0);
    }
}
