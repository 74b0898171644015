package com.jd.im.seller.audio;

/**
 * Events a RecordingTask reports from the recording thread.
 */
public interface RecordListener {
  public abstract void onRecordStart();

  public abstract void onRecordError(Exception exception);

  public abstract void onRecordComplete(int duration, String filePath);

}
