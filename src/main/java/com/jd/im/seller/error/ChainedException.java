package com.jd.im.seller.error;

public class ChainedException extends Exception {
    public Throwable cause;
    public String description;

    public ChainedException() {
    }

    public ChainedException(String description, Throwable cause) {
        super(description, cause);
        this.cause = cause;
        this.description = description;
    }
}
