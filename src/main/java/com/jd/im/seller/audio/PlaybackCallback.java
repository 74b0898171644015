/*
 * Events a PlaybackTask reports from the player thread.
 */
package com.jd.im.seller.audio;

public interface PlaybackCallback {
  public abstract void onStart();

  public abstract void onError(Exception problem);

  public abstract void onComplete(String filepath);

}
