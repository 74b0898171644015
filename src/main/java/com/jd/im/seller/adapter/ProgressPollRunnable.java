/*
 * Checks once a second whether message.isSending is still true. Once it is false, it stops the
 * audio animation on the view and stops rescheduling itself.
 */
package com.jd.im.seller.adapter;

import android.os.Handler;
import android.widget.ImageView;

import com.jd.im.seller.message.SendWebMessage;

class ProgressPollRunnable implements Runnable {
    final ChatMessageAdapter owner;
    private final SendWebMessage message;
    private final ImageView imageView;
    private final boolean isComing;
    private final Handler handler;

    ProgressPollRunnable(
            ChatMessageAdapter owner,
            SendWebMessage message,
            ImageView imageView,
            boolean isComing,
            Handler handler) {
        this.owner = owner;
        this.message = message;
        this.imageView = imageView;
        this.isComing = isComing;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (!message.isSending) {
            owner.stopAudioAnimation(imageView,
                    isComing);
        } else {
            // Reposts itself on the same handler, so the first run must be posted by the caller.
            handler.postDelayed(this, 1000);
        }
    }
}
