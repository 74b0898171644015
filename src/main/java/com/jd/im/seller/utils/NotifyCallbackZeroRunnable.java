package com.jd.im.seller.utils;

class NotifyCallbackZeroRunnable implements Runnable {

    private final UpdateResultCallback callback;

    NotifyCallbackZeroRunnable(UpdateResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onResult(0);
        }
    }
}
