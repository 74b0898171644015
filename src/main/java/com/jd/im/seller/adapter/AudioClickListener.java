/*
 * One listener is made per bound audio row. It captures the url, the isComing flag, the resource
 * id and the message at bind time, so a tap plays what that row showed then.
 * ChatMessageAdapter.playAudio does the actual work.
 */
package com.jd.im.seller.adapter;

import android.view.View;

import com.jd.im.seller.message.SendWebMessage;

/**
 * Tap on an audio message: plays it through playAudio with the stored arguments and the tapped
 * view.
 */
class AudioClickListener implements View.OnClickListener {


    private final String audioUrl;
    private final boolean isComing;
    private final int resId;
    private final SendWebMessage message;

    final ChatMessageAdapter owner;

    AudioClickListener(ChatMessageAdapter owner, String audioUrl, boolean isComing, int resId, SendWebMessage message) {
        this.owner = owner;
        this.audioUrl = audioUrl;
        this.isComing = isComing;
        this.resId = resId;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        this.owner.playAudio(v, this.audioUrl, this.isComing, this.resId, this.message);
    }
}
