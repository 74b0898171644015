/*
 * Recommendation payload with title, link, error text, counts and an untyped item list. The boxed
 * fields stay null until set.
 */
package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

import java.util.ArrayList;

public class RecommendMessage extends BaseMessage {
    public String title;
    public String url;
    public String errorMsg;
    public String fromServer;
    public Integer status;
    public Integer count;
    public Integer level;
    public int messageType;
    public ArrayList items;
}
