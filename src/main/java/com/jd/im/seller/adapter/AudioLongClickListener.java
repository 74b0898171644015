/*
 * Long-press counterpart of AudioClickListener. It captures the same four values and the
 * ChatMessageAdapter, and hands them with the pressed view to showPlayModeDialog. Mode listeners
 * such as HeadsetModeClickListener take the same values and then call playAudio.
 */
package com.jd.im.seller.adapter;

import android.view.View;

import com.jd.im.seller.message.SendWebMessage;

/**
 * Long press on an audio message opens the play-mode dialog with the stored arguments.
 */
class AudioLongClickListener implements View.OnLongClickListener {
    private final String audioUrl;
    private final boolean isComing;
    private final int resId;
    private final SendWebMessage message;

    final ChatMessageAdapter owner;

    AudioLongClickListener(ChatMessageAdapter owner, String audioUrl, boolean isComing, int resId, SendWebMessage message) {
        this.owner = owner;
        this.audioUrl = audioUrl;
        this.isComing = isComing;
        this.resId = resId;
        this.message = message;
    }

    @Override
    public boolean onLongClick(View view) {
        // The pressed view is passed on, so the mode chosen in the dialog plays audio for this
        // same row.
        this.owner.showPlayModeDialog(view, this.audioUrl, this.isComing, this.resId, this.message);
        // Returning false leaves the long press unconsumed, so a click listener on the same view
        // can also fire when the finger lifts.
        return false;
    }
}
