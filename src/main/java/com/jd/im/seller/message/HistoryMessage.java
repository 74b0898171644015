/*
 * Page of history items with a message type. hasMore starts true until it is set otherwise.
 */
package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

import java.util.ArrayList;

public class HistoryMessage extends BaseMessage {
    public ArrayList items;
    public boolean hasMore = true;
    public int messageType;
}
