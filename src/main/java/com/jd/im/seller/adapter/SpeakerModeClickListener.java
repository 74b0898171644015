/*
 * Handles a dialog button: it dismisses the dialog, sets SessionManager's audioOutput to
 * AUDIO_SPEAKER, and then asks the owning ChatMessageAdapter to play the audio again with the
 * arguments captured when the listener was built.
 */
package com.jd.im.seller.adapter;

import android.app.Dialog;
import android.view.View;

import com.jd.im.seller.SessionManager;
import com.jd.im.seller.message.SendWebMessage;

/**
 * Dialog button that closes the dialog, sets the session to STATUS_OFFLINE and then plays the
 * audio with the stored arguments.
 */
class SpeakerModeClickListener implements View.OnClickListener {

    /**
     * Every field is fixed at construction and passed unchanged to playAudio, so one listener
     * always replays the same view, URL and message.
     */
    private final Dialog dialog;
    private final SendWebMessage message;
    private final View view;
    private final String audioUrl;
    private final boolean isComing;
    private final int resId;

    final ChatMessageAdapter owner;

    SpeakerModeClickListener(ChatMessageAdapter owner, Dialog dialog, View view,
                            String audioUrl, boolean isComing, int resId, SendWebMessage message) {
        this.owner = owner;
        this.dialog = dialog;
        this.view = view;
        this.audioUrl = audioUrl;
        this.isComing = isComing;
        this.resId = resId;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the output is changed and playback is asked for.
        dialog.dismiss();
        // The status is written before playAudio, so playAudio already sees the new value.
        SessionManager.getInstance().audioOutput = SessionManager.AUDIO_SPEAKER;
        this.owner.playAudio(this.view, this.audioUrl, this.isComing, this.resId, this.message);
    }
}
