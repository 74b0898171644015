package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

public class FailureMessage extends BaseMessage {

    public String id;
    public String fromUser;
    public String toUser;
    public String version;
    public String bodyType;
    public int bodyCode;
    public String bodyMsg;
    public String errorReason;

    @Override
    public String toString() {
        // Prints fromUser and toUser under the labels from and to. The inherited from and to are not
        // shown.
        return "FailureMessage [id=" + id + ", from=" + fromUser + ", to=" + toUser + ", type=" + type + ", version=" + version + ", body_code=" + bodyCode + ", body_msg=" + bodyMsg
                + ", body_type=" + bodyType + "]";
    }
}
