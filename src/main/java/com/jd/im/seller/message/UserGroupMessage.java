/*
 * Message listing custom service groups for one group type.
 */
package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

import java.util.ArrayList;

public class UserGroupMessage extends BaseMessage {
    public int groupType;
    public ArrayList customServiceGroups;

    @Override
    public String toString() {
        // Prints both declared fields and none of the inherited header fields.
        return "UserGroupMessage [groupType=" + groupType + ", customServiceGroups=" + customServiceGroups + "]";
    }
}
