package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

public class FailureMessage extends BaseMessage {

    public String id;
    public String from2;
    public String to2;
    public String version;
    public String bodyType;
    public int bodyCode;
    public String bodyMsg;
    public String errorReason;

    @Override
    public String toString() {
        // Prints from2 and to2 under the labels from and to. The inherited from and to are not
        // shown.
        return "FailureMessage [id=" + id + ", from=" + from2 + ", to=" + to2 + ", type=" + type + ", version=" + version + ", body_code=" + bodyCode + ", body_msg=" + bodyMsg
                + ", body_type=" + bodyType + "]";
    }
}
