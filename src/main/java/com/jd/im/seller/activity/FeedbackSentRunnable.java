/*
 * Final step after feedback is sent. It reaches the activity through the FeedbackResponseHandler
 * that created it, and shows the message text it was given.
 */
package com.jd.im.seller.activity;

import android.widget.Toast;

/**
 * Clears the feedback input, shows the message and closes the activity. It must run on the UI
 * thread.
 */
class FeedbackSentRunnable implements Runnable {
  private final String message;
  final FeedbackResponseHandler owner;

  FeedbackSentRunnable(FeedbackResponseHandler handler,String message) {
    this.owner=handler;
    this.message = message;
  }

  @Override
  public void run() {
    this.owner.activity.feedbackInput.setText("");
    Toast.makeText(this.owner.activity, this.message,Toast.LENGTH_SHORT).show();
    // Finishing comes last, so the input is already cleared and the toast queued before the
    // activity closes.
    this.owner.activity.finish();
  }
}
