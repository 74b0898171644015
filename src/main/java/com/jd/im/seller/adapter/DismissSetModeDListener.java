package com.jd.im.seller.adapter;

import android.app.Dialog;
import android.view.View;

import com.jd.im.seller.SessionManager;
import com.jd.im.seller.message.SendWebMessage;

/**
 * Same as DismissSetModeAListener except that it sets the session to STATUS_ONLINE before playing.
 */
class DismissSetModeDListener implements View.OnClickListener {

    private final View view;
    private final SendWebMessage message;
    private final String text;
    private final boolean flag;
    private final int mode;

    final ChatMessageAdapter owner;

    private final Dialog dialog;

    DismissSetModeDListener(ChatMessageAdapter owner, Dialog dialog, View view,
                            String text, boolean flag, int mode, SendWebMessage message) {
        this.dialog = dialog;
        this.owner = owner;
        this.view = view;
        this.text = text;
        this.flag = flag;
        this.mode = mode;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Set before playAudio, so playback already runs with the new status.
        SessionManager.getInstance().audioOutput = SessionManager.AUDIO_EARPIECE;
        this.owner.playAudio(this.view, this.text, this.flag, this.mode, this.message);
    }
}
