/*
 * Tells the UI about a message's playback, passing the ImageView held by the controller.
 */
package com.jd.im.seller.audio;

import android.widget.ImageView;

public interface PlaybackStateListener {
  public abstract void onPlayStarted(ImageView view);

  public abstract void onPlayFinished(ImageView view);


  public abstract void onPlayError(ImageView view);
}
