/*
 * Adds a single receiptId to the shared message header fields.
 */
package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

public class ReceiptMessage extends BaseMessage {
    public String receiptId;
}
