/*
 * Session message with text and service groups. It starts enabled, visible and at priority 0.
 */
package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

public class ChatSessionMessage extends BaseMessage {

    public String text;
    public ServiceGroupList groups;
    public boolean isEnabled = true;
    public Integer priority = 0;
    public boolean isVisible = true;
}
