/*
 * Caps the quick reply content at 300 as measured by countChars, and refreshes the visible count
 * after every edit.
 */
package com.jd.im.seller.activity;

import android.text.Editable;
import android.text.TextWatcher;

class QuickReplyTextWatcher implements TextWatcher {
    private int selectionStart;
    private int selectionEnd;
    final QuickReplyNewActivity activity;

    QuickReplyTextWatcher(QuickReplyNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        this.selectionStart = activity.contentEdit.getSelectionStart();
        this.selectionEnd = activity.contentEdit.getSelectionEnd();
        // Detached while trimming so that the deletions do not call this watcher again; it is
        // reattached afterwards.
        activity.contentEdit.removeTextChangedListener(activity.textWatcher);
        // trim characters before the cursor until the content fits the limit
        while (activity.countChars(editable.toString()) > 300L) {
            // Each pass deletes from one before the selection start to its end: with the cursor at
            // 305, one pass removes the character at 304 and moves the cursor to 304.
            editable.delete(selectionStart - 1, selectionEnd);
            --selectionStart;
            --selectionEnd;
        }
        activity.contentEdit.setSelection(selectionStart);
        activity.contentEdit.addTextChangedListener(activity.textWatcher);
        activity.updateCharCount();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
