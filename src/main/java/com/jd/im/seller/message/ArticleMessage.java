/*
 * Carries an article or list payload on top of the shared message header fields.
 */
package com.jd.im.seller.message;

import com.jd.im.seller.model.BaseMessage;

import java.util.ArrayList;

public class ArticleMessage extends BaseMessage {
    public String title;
    public String prefix;
    public String suffix;
    public Integer count;
    public String url;
    public int messageType;
    public ArrayList items;
    public Integer code;
    public ArrayList messages;
    public String errorMsg;

    /**
     * Only prefix and suffix get values here, both empty strings. Every other field keeps its Java
     * default of null or zero.
     */
    public ArticleMessage() {
        super();
        prefix = "";
        suffix = "";
    }
}
