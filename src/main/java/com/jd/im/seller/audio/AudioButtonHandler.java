/*
 * Applies recorder and timer events to AudioButton's state on the handler's thread. A finished
 * recording deletes files under one second long, stops the timer and reports to the touch
 * listener. A start message starts the timer, and a failure stops it and marks the take cancelled.
 * A tick forwards the seconds left.
 */
package com.jd.im.seller.audio;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

/**
 * Runs on the button's thread. what 0 means recording finished, 1 means recording started, -1
 * means the recorder failed and 5 means countdown tick.
 */
class AudioButtonHandler extends Handler{

    final AudioButton button;

    AudioButtonHandler(AudioButton audioButton) {
        super();
        this.button = audioButton;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            String path = (String) msg.obj;
            // arg1 is the duration read from the file header. It stays 0 when nothing was encoded
            // or the task failed, so such files are deleted here; the short-time toast is skipped
            // for cancelled takes.
            if (msg.arg1 < 1) {
                if (!button.cancelled)
                		Toast.makeText(button.context, "时间太短！", Toast.LENGTH_SHORT).show();
                File file = new File(path);
                if (file.exists()) 
                		file.delete();
            }
            button.stopTimer();
            if (button.finished) {
                msg.arg1 = button.maxSeconds;
                Toast.makeText(button.context, "录音超过了1分钟", Toast.LENGTH_SHORT).show();
            }
            if (button.touchListener != null) {
                // Reports reportedSeconds, the timer's count, rather than arg1. The recording task
                // still completes after a failure, so this runs with cancelled already set to
                // true.
                button.touchListener.onRecordComplete(button.reportedSeconds, path, button.cancelled);
            }
            break;
        case 1:
            button.startTimer();
            break;
        case -1:
            // The recorder failed: the timer stops, and the completion that follows sends nothing.
            button.stopTimer();
            button.cancelled = true;
            Toast.makeText(button.context, "录音失败", Toast.LENGTH_SHORT).show();
            break;
        case 5:
            int seconds = msg.arg1;
            if (button.touchListener != null && !button.slidingToCancel) 
            	button.touchListener.onCountdown(seconds);
            break;
        }
        super.handleMessage(msg);
    }
   
}
