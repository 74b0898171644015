/*
 * A data holder with only public String fields and no logic of its own; any field that is never
 * set stays null.
 */
package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

/**
 * Reply to the auth request (auth_result). The server's session id ("aid") is kept in the
 * inherited sid and the user's pin ("to") in toUser. The storage fields carry the same names as in
 * JssConfigMessage, and serverTime comes from "datetime".
 */
public class LoginSuccessMessage extends BaseMessage {
    public String id;
    public String fromUser;
    public String toUser;
    public String msgType;
    public String version;
    public String waiterType;
    /**
     * If this text is handed to DateUtils.setServerTime, it has to be in the form yyyy-MM-dd
     * HH:mm:ss, or the stored offset stays as it was.
     */
    public String serverTime;
    public String jssHostName;
    public String jssSercretkey;
    public String jssAccessKey;
    public String jssFileBucketName;
    public String jssImgBucketName;
    public String avatarPreference;
    public String signature;
    public String approvalRule;
    public String visibility;
}
