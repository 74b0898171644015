/*
 * Button handler in the play-mode dialog. It closes the dialog, sets SessionManager's shared
 * audioOutput to AUDIO_EARPIECE, and plays the captured audio through ChatMessageAdapter.playAudio
 * with the view and values fixed when the dialog was built. The setting lives in the
 * SessionManager singleton, so it stays in force for later playback until something changes it.
 */
package com.jd.im.seller.adapter;

import android.app.Dialog;
import android.view.View;

import com.jd.im.seller.SessionManager;
import com.jd.im.seller.message.SendWebMessage;

/**
 * Same as SpeakerModeClickListener except that it sets the session to STATUS_ONLINE before playing.
 */
class HeadsetModeClickListener implements View.OnClickListener {

    private final View view;
    private final SendWebMessage message;
    private final String audioUrl;
    private final boolean isComing;
    private final int resId;

    final ChatMessageAdapter owner;

    private final Dialog dialog;

    HeadsetModeClickListener(ChatMessageAdapter owner, Dialog dialog, View view,
                            String audioUrl, boolean isComing, int resId, SendWebMessage message) {
        this.dialog = dialog;
        this.owner = owner;
        this.view = view;
        this.audioUrl = audioUrl;
        this.isComing = isComing;
        this.resId = resId;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the output is switched and playback starts.
        dialog.dismiss();
        // Set before playAudio, so playback already runs with the new status.
        SessionManager.getInstance().audioOutput = SessionManager.AUDIO_EARPIECE;
        this.owner.playAudio(this.view, this.audioUrl, this.isComing, this.resId, this.message);
    }
}
