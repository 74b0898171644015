/*
 * A Runnable that reports result code 1 to the update callback when run, and does nothing if the
 * callback is null.
 */
package com.jd.im.seller.utils;

class UpdateFailedRunnable implements Runnable {

    private final UpdateResultCallback callback;

    UpdateFailedRunnable(UpdateResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onResult(1);
        }
    }

}
