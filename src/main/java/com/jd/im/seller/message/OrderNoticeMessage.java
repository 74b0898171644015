/*
 * Notice about one order, with read status, time, content, notice type and handling pin.
 */
package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

public class OrderNoticeMessage extends BaseMessage {
    public int readStatus;
    public String message_id;
    public String venderId;
    public String time;
    public Integer noticeType;
    public String content;
    public String orderId;
    public String handlePin;

    @Override
    public String toString() {
        // noticeType prints under the label type. The inherited type and the other header fields
        // are not shown.
        return "OrderNoticeMessage [readStatus=" + readStatus + ", message_id=" + message_id + ", venderId=" + venderId + ", time=" + time + ", type=" + noticeType + ", content=" + content
                + ", orderId=" + orderId + ", handlePin=" + handlePin + "]";
    }
}
