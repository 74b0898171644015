/*
 * Counts recording seconds once a second on the timer's thread. At maxSeconds it marks the take
 * finished and stops the recorder. From 50 seconds on it sends the seconds left as message 5, so
 * ticks at 50 through 59 carry 10 down to 1.
 */
package com.jd.im.seller.audio;

import android.os.Message;

import java.util.TimerTask;

class RecordingTimerTask extends TimerTask{
    final AudioButton button;

    RecordingTimerTask(final AudioButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        button.elapsedSeconds = button.elapsedSeconds + 1;
        button.reportedSeconds = button.elapsedSeconds;
        if (button.elapsedSeconds== button.maxSeconds) {
            button.finished = true;
            button.elapsedSeconds = 0;
            button.stopRecording();
        }
        else if(button.elapsedSeconds>= 50){
            Message msg = Message.obtain();
            msg.what = 5;
            msg.arg1 = button.maxSeconds - button.elapsedSeconds;
            button.handler.sendMessage(msg);
        }
    }
        
}
