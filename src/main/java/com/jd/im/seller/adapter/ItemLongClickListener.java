package com.jd.im.seller.adapter;

import android.view.View;

import com.jd.im.seller.message.SendWebMessage;

/**
 * Long press on an audio message opens the play-mode dialog with the stored arguments.
 */
class ItemLongClickListener implements View.OnLongClickListener {
    private final String text;
    private final boolean flag;
    private final int mode;
    private final SendWebMessage message;

    final ChatMessageAdapter owner;

    ItemLongClickListener(ChatMessageAdapter owner, String text, boolean flag, int mode, SendWebMessage message) {
        this.owner = owner;
        this.text = text;
        this.flag = flag;
        this.mode = mode;
        this.message = message;
    }

    @Override
    public boolean onLongClick(View view) {
        this.owner.showPlayModeDialog(view, this.text, this.flag, this.mode, this.message);
        // Returning false leaves the long press unconsumed, so a click listener on the same view
        // can also fire when the finger lifts.
        return false;
    }
}
