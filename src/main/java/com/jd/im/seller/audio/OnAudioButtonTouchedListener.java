/*
 * Callbacks AudioButton makes to its host for touches, slide-to-cancel changes, countdown ticks
 * and the final recording result.
 */
package com.jd.im.seller.audio;

public interface OnAudioButtonTouchedListener {

  public abstract void onPress();

  public abstract void onRelease();

  public abstract void onSlideCancelChanged(boolean slidingToCancel);

  public abstract void onCountdown(int seconds);

  public abstract void
    onRecordComplete(int duration, String pathString, boolean cancelled);

}
