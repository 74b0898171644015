/*
 * Callbacks from AudioDownloadTask, all delivered on the UI thread: a network fetch starting,
 * success with the cached path, cancellation, and a failed download with a null path.
 */
package com.jd.im.seller.audio;

import android.widget.ImageView;

/**
 * onLoaded and onLoadDone receive the file path. onLoadStart and onLoadFailed receive only the
 * view.
 */
public interface AudioLoadListener {
  public abstract void onLoadStart(ImageView view);

  public abstract void onLoaded(String filePath, ImageView view);

  public abstract void onLoadFailed(ImageView view);

  public abstract void onLoadDone(String filePath, ImageView view);
}
