/*
 * Forwards playback events to the adapter's audio animation and keeps message.isSending true only
 * between start and finish or error. It reaches the adapter through the download listener's owner.
 */
package com.jd.im.seller.adapter;

import android.widget.ImageView;

import com.jd.im.seller.audio.PlaybackStateListener;
import com.jd.im.seller.message.SendWebMessage;

class AudioPlayListener implements PlaybackStateListener {

    final AudioDownloadListener listener;
    private final SendWebMessage message;
    private final boolean isComing;

    AudioPlayListener(AudioDownloadListener listener, boolean isComing, SendWebMessage message) {
        this.listener = listener;
        this.isComing = isComing;
        this.message = message;
    }

    @Override
    public void onPlayStarted(ImageView view) {
        this.listener.owner.playFrameAnimation(view, isComing);
        // ProgressPollRunnable keeps rescheduling itself while this flag stays true.
        message.isSending = true;
    }

    @Override
    public void onPlayFinished(ImageView view) {
        this.listener.owner.stopAudioAnimation(view, isComing);
        // Cleared on finish and on error alike, so the poller then stops the animation.
        message.isSending = false;
    }

    @Override
    public void onPlayError(ImageView view) {
        this.listener.owner.stopAudioAnimation(view, isComing);
        message.isSending = false;
    }

}
