package com.jd.im.seller.error;

/**
 * 包含状态信息.
 */
public class FlaggedException extends Exception {
    private boolean retryable;

    public FlaggedException() {
    }

    public FlaggedException(String message, Throwable cause) {
        super(message, cause);
    }

    public FlaggedException(String message, Throwable cause, boolean retryable) {
        this(message, cause);
        this.retryable = retryable;
    }


    public boolean getRetryable() {
        return retryable;
    }
}
