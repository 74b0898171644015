/*
 * Same playback handling as AudioPlayListener, but it holds the adapter directly. On start it runs
 * the frame animation and sets isSending to true; on finish or error it stops the animation and
 * clears the flag.
 */
package com.jd.im.seller.adapter;

import android.widget.ImageView;

import com.jd.im.seller.audio.PlaybackStateListener;
import com.jd.im.seller.message.SendWebMessage;

class AudioPlaybackListener implements PlaybackStateListener {

    final ChatMessageAdapter owner;
    private final SendWebMessage message;
    /**
     * Passed unchanged to the adapter's animation calls.
     */
    private final boolean isComing;

    AudioPlaybackListener(ChatMessageAdapter owner, boolean isComing, SendWebMessage message) {
        this.owner = owner;
        this.isComing = isComing;
        this.message = message;
    }

    @Override
    public void onPlayStarted(ImageView view) {
        this.owner.playFrameAnimation(view, isComing);
        message.isSending = true;
    }

    @Override
    public void onPlayFinished(ImageView view) {
        this.owner.stopAudioAnimation(view, isComing);
        message.isSending = false;
    }

    @Override
    public void onPlayError(ImageView view) {
        this.owner.stopAudioAnimation(view, isComing);
        // An error ends the same way as a normal finish.
        message.isSending = false;
    }

}
