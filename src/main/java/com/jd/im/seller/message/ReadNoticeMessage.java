/*
 * Read notice with text. isSent starts false.
 */
package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

public class ReadNoticeMessage extends BaseMessage {
    public String text;
    public boolean isSent = false;
}
