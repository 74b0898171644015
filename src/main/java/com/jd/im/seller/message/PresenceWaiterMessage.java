/*
 * Reports one waiter's state and reception load, giving the current count against the maximum.
 */
package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

public class PresenceWaiterMessage extends BaseMessage {
    public String waiterName;
    public int state;
    public int currentReceptNumber;
    public int maxReceptNumber;
    public String remark;

    @Override
    public String toString() {
        // Also prints the inherited header fields from, to, msgId (labelled msg_id), sid and type.
        return "PresenceWaiterMessage [waiterName=" + waiterName + ", state=" + state + ", currentReceptNumber=" + currentReceptNumber + ", maxReceptNumber=" + maxReceptNumber + ", from="
                + from + ", to=" + to + ", msg_id=" + msgId + ", sid=" + sid + ", type=" + type + "]";
    }


}
