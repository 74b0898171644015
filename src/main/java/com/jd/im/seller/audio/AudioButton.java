/*
 * Implements a press-and-hold voice recording button. A press starts an AudioRecorder, whose
 * events come back through AudioButtonRecordListener as messages to this button's handler. A start
 * message launches a once-per-second RecordingTimerTask; it counts up, sends countdown ticks near
 * the end and stops recording itself at maxSeconds. A release stops the recorder after a short
 * delay, and a release above cancelThreshold marks the take as cancelled. The fields
 * elapsedSeconds, finished and cancelled are shared by the touch code, the timer thread and the
 * handler.
 */
package com.jd.im.seller.audio;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.util.Timer;

public class AudioButton extends Button {
  //手指上滑至此y坐标及以上时取消录音
  private final float cancelThreshold = -200f;
  //录音最长时间
  final int maxSeconds = 60;
  //松开后延迟停止录音的时间(毫秒)
  private final long touchDelay = 5L;
  //上次开始录音的时间
  private static long lastTapTime = 0L;
  private final int statusRecordingMax = 1;
  private final int statusStart = 1;
  private final int statusIdle = 0;
  private final int statusError = -1;
  private final int warnSecondsLeft = 5;
  //松开时是否取消录音
  boolean cancelled = false;
  //统计的耗时
  int elapsedSeconds = 0;
  //定时器
  private Timer timer = null;
  Context context = null;
  //上一次触摸事件的y坐标
  private float lastY = 0.0F;
  //录音是否已达到最长时间
  boolean finished = false;
  private AudioRecorder recorder = null;
  /**
   * Copy of the timer's count that survives stopTimer resetting elapsedSeconds, so the completion
   * report still carries the last count.
   */
  int reportedSeconds = 0;
  /**
   * True while the finger is above cancelThreshold; countdown ticks are held back while it is set.
   */
  boolean slidingToCancel = false;
  OnAudioButtonTouchedListener touchListener = null;

  /**
   * Created on the thread that builds the button, so messages sent from the recorder and timer
   * threads are handled there.
   */
  final Handler handler = new AudioButtonHandler(this);
  private final RecordListener recordListener = new AudioButtonRecordListener(this);

  public AudioButton(Context context) {
    super(context);
    this.context = context;
  }

  public AudioButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public AudioButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
  }


  /**
   * Does nothing while a recorder exists; stopRecording clears it, so each press gets a fresh
   * AudioRecorder. lastTapTime is static, so every AudioButton shares it.
   */
  private void startRecording() {
    if (recorder == null) {
      recorder = new AudioRecorder();
      recorder.setListener(recordListener);
      recorder.toggle();
      lastTapTime = System.currentTimeMillis();
    }
  }

  final void stopRecording() {
      if (recorder != null) {
        recorder.stop();
        recorder = null;
      }
  }

  /**
   * Cancels any running timer first so only one ticks; the first tick comes one second after the
   * start.
   */
  final void startTimer() {
    stopTimer();
    timer = new Timer();
    timer.scheduleAtFixedRate(new RecordingTimerTask(this), 1000, 1000);
  }

  final void stopTimer() {
		  if (timer != null) {
				  timer.cancel();
				  elapsedSeconds = 0;
				  timer = null;
		  }
  }

  public void resetState() {
    lastY = 0.0F;
    cancelled = false;
    finished = false;
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        resetState();
        if (touchListener != null) {
          touchListener.onPress();
        }
        // A press within 10 ms of the last recording start only refreshes lastTapTime and starts
        // nothing. Otherwise AudioPlayer's shared flags are reset, which ends any playback loop,
        // before recording begins.
        if (System.currentTimeMillis() < lastTapTime + 10) {
          lastTapTime = System.currentTimeMillis();
        } else {
          AudioPlayer.reset();
          startRecording();
          lastY = event.getY();
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (touchListener != null) {
          touchListener.onRelease();
        }
        // Skipped when the timer already stopped recording at maxSeconds. y is relative to the
        // view, so -200 means 200 pixels above its top edge.
        if (!finished) {
          if (event.getY() <= cancelThreshold) {
            cancelled = true;
          } else {
            cancelled = false;
          }
          lastY = event.getY();
          // Stops the recorder through a Handler on the current thread after touchDelay, 5 ms.
          new Handler().postDelayed(new ReleaseRecorderTask(this), touchDelay);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        // The listener is told only when the finger crosses the threshold, judged against the
        // previous y kept in lastY.
        if (event.getY() <= cancelThreshold) {
          if (lastY > cancelThreshold) {
            slidingToCancel = true;
            if (touchListener != null) {
              touchListener.onSlideCancelChanged(true);
            }
          }
        } else if (lastY <= cancelThreshold) {
          slidingToCancel = false;
          if (touchListener != null) {
            touchListener.onSlideCancelChanged(false);
          }
        }
        lastY = event.getY();
        break;
      default:
        break;
    }

    return super.onTouchEvent(event);
  }

  public void setOnAudioButtonTouchedListener(final OnAudioButtonTouchedListener listener) {
    this.touchListener = listener;
  }
}
