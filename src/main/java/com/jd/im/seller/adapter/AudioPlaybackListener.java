package com.jd.im.seller.adapter;

import android.widget.ImageView;

import com.jd.im.seller.audio.PlaybackStateListener;
import com.jd.im.seller.message.SendWebMessage;

/**
 * Same state changes as AudioPlayListener, but it calls the adapter directly: stopped animation
 * gives isSending false, running gives true, which ProgressPollRunnable polls.
 */
class AudioPlaybackListener implements PlaybackStateListener {

    final ChatMessageAdapter owner;
    private final SendWebMessage message;
    private final boolean looping;

    AudioPlaybackListener(ChatMessageAdapter owner, boolean looping, SendWebMessage message) {
        this.owner = owner;
        this.looping = looping;
        this.message = message;
    }

    @Override
    public void onPlayStarted(ImageView view) {
        this.owner.playFrameAnimation(view, looping);
        message.isSending = true;
    }

    @Override
    public void onPlayFinished(ImageView view) {
        this.owner.stopAudioAnimation(view, looping);
        message.isSending = false;
    }

    @Override
    public void onPlayError(ImageView view) {
        this.owner.stopAudioAnimation(view, looping);
        message.isSending = false;
    }

}
