package com.jd.im.seller.adapter;

import android.app.Dialog;
import android.view.View;

import com.jd.im.seller.SessionManager;
import com.jd.im.seller.message.SendWebMessage;

/**
 * Dialog button that closes the dialog, sets the session to STATUS_OFFLINE and then plays the
 * audio with the stored arguments.
 */
class DismissSetModeAListener implements View.OnClickListener {

    private final Dialog dialog;
    private final SendWebMessage message;
    private final View view;
    private final String text;
    private final boolean flag;
    private final int mode;

    final ChatMessageAdapter owner;

    DismissSetModeAListener(ChatMessageAdapter owner, Dialog dialog, View view,
                            String text, boolean flag, int mode, SendWebMessage message) {
        this.owner = owner;
        this.dialog = dialog;
        this.view = view;
        this.text = text;
        this.flag = flag;
        this.mode = mode;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The status is written before playAudio, so playAudio already sees the new value.
        SessionManager.getInstance().audioOutput = SessionManager.AUDIO_SPEAKER;
        this.owner.playAudio(this.view, this.text, this.flag, this.mode, this.message);
    }
}
