/*
 * Transfer message between server pins and organisation ids. It defaults to transferType 1, org
 * ids 0 and isRequestJD false.
 */
package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

public class TransferMessage extends BaseMessage {
    public int transferType = 1;
    public String webPin;
    public String toServerPin;
    public String fromServerPin;
    public long pid;
    /**
     * Holds this fixed literal until the field is replaced.
     */
    public String reason = "#A-转接";
    public int fromOrgId = 0;
    public int toOrgId = 0;
    public boolean isRequestJD = false;

    @Override
    public String toString() {
        // Prints every field this class declares but none of the inherited header fields.
        return "TransferMessage [transferType=" + transferType + ", webPin=" + webPin + ", toServerPin=" + toServerPin + ", fromServerPin=" + fromServerPin + ", pid=" + pid
                + ", reason=" + reason + ", fromOrgId=" + fromOrgId + ", toOrgId=" + toOrgId + ", isRequestJD=" + isRequestJD + "]";
    }
}
