package com.jd.im.seller.utils;

class NotifyCallbackOneRunnable implements Runnable {

    private final UpdateResultCallback callback;

    NotifyCallbackOneRunnable(UpdateResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onResult(1);
        }
    }

}
