/*
 * Generic notice with read status, title, content, receiver, time, source, notice type, buzId,
 * extend and url.
 */
package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

public class UnifiedNoticeMessage extends BaseMessage {
    public int readStatus;
    public String title;
    public String content;
    public String receiver;
    public String time;
    public Integer source;
    public Integer noticeType;
    public String buzId;
    public String extend;
    public String url;

    @Override
    public String toString() {
        // noticeType prints under the label type, and the inherited header fields are not printed.
        return "UnifiedNoticeMessage [readStatus=" + readStatus + ", title=" + title + ", content=" + content + ", receiver=" + receiver + ", time=" + time + ", source=" + source
                + ", type=" + noticeType + ", buzId=" + buzId + ", extend=" + extend + ", url=" + url + "]";
    }
}
