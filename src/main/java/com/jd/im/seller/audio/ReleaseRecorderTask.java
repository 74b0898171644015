/*
 * Stops the button's recorder when posted after a release, and runs on the thread of the handler
 * it was posted to.
 */
package com.jd.im.seller.audio;

class ReleaseRecorderTask implements Runnable {
    final AudioButton button;

    ReleaseRecorderTask(final AudioButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        button.stopRecording();
    }
}
