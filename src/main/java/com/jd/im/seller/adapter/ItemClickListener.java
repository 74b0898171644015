package com.jd.im.seller.adapter;

import android.view.View;

import com.jd.im.seller.message.SendWebMessage;

/**
 * Tap on an audio message: plays it through playAudio with the stored arguments and the tapped
 * view.
 */
class ItemClickListener implements View.OnClickListener {


    private final String text;
    private final boolean flag;
    private final int mode;
    private final SendWebMessage message;

    final ChatMessageAdapter owner;

    ItemClickListener(ChatMessageAdapter owner, String text, boolean flag, int mode, SendWebMessage message) {
        this.owner = owner;
        this.text = text;
        this.flag = flag;
        this.mode = mode;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        this.owner.playAudio(v, this.text, this.flag, this.mode, this.message);
    }
}
