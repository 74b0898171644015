package com.jd.im.seller.activity;

import android.widget.Toast;

/**
 * Clears the feedback input, shows the message and closes the activity. It must run on the UI
 * thread.
 */
class ShowErrorAndFinish implements Runnable {
  private final String errorMsg;
  final FeedbackResponseHandler owner;

  ShowErrorAndFinish(FeedbackResponseHandler handler,String errorMsg) {
    this.owner=handler;
    this.errorMsg = errorMsg;
  }

  @Override
  public void run() {
    this.owner.activity.feedbackInput.setText("");
    Toast.makeText(this.owner.activity, this.errorMsg,Toast.LENGTH_SHORT).show();
    this.owner.activity.finish();
  }
}
