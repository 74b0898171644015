package com.jd.im.seller.error;

public class CodeException extends Exception {
    private int code;

    public CodeException() {
    }

    public CodeException(int code, String detailMessage) {
        this(detailMessage);
        this.code = code;
    }

    public CodeException(String detailMessage) {
        super(detailMessage);
    }

    public int getCode() {
        return code;
    }
}
