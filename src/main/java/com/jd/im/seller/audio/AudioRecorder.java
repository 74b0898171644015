/*
 * Controls recording through a RecordingTask that runs on one shared thread. The static recording
 * flag is the stop signal the task's loop polls. The device, codec, buffer size and task handle
 * are static too, so they belong to whichever recording ran last.
 */
package com.jd.im.seller.audio;

import android.media.AudioRecord;

import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AudioRecorder {
  static AudioRecord audioRecord = null;
  static int bufferSize = 0;
  static Speex speex = null;
  private static final ExecutorService executor = Executors.newSingleThreadExecutor();
  private static Future recordTask;
  String filePath = null;
  RandomAccessFile outputFile = null;
  int durationSeconds = 0;
  private static boolean recording = false;
  RecordListener listener = null;

  public AudioRecorder() {
  }

  public static void clearRecordingFlag() {
    recording = false;
  }

  public void setListener(RecordListener listener) {
    this.listener = listener;
  }

  public synchronized void setRecording(boolean pIsRecording) {
    recording = pIsRecording;
  }

  public synchronized boolean isRecording() {
    return recording;
  }

  /**
   * 正在录音时停止录音，否则在上一次录音任务结束后开始新的录音。
   */
  public void toggle() {
    if (isRecording()) {
      setRecording(false);
    } else if (recordTask == null || recordTask.isDone()) {
          recordTask = executor.submit(new RecordingTask(this));
    }

  }

  /**
   * Only clears the flag; the task then finishes the file and reports completion on its own
   * thread.
   */
  public void stop() {
    setRecording(false);
  }
}
