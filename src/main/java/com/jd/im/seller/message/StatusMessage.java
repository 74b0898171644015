/*
 * Status message with a label, an int level and a long timestamp.
 */
package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

public class StatusMessage extends BaseMessage {
    public String label;
    public int level;
    public long timestamp;
}
