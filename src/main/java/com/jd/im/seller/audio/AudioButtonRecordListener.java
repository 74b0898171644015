/*
 * Forwards recorder events from the recording thread to the button's handler as messages. A start
 * sends 1, a completion sends 0 with the duration in arg1 and the path in obj, and an error sends
 * -1.
 */
package com.jd.im.seller.audio;

import android.os.Message;

class AudioButtonRecordListener implements RecordListener {

    final AudioButton button;

    AudioButtonRecordListener(AudioButton button) {
        this.button = button;
    }

    @Override
    public void onRecordStart() {
        this.button.handler.sendEmptyMessage(1);
    }

    @Override
    public void onRecordComplete(int durationSeconds, String filePath) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = durationSeconds;
        msg.obj = filePath;
        this.button.handler.sendMessage(msg);
    }

    @Override
    public void onRecordError(Exception problem) {
        this.button.handler.sendEmptyMessage(-1);
    }
}
