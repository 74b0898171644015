/*
 * Serializable holder of chat-related strings and ids, with a toString that prints all fifteen
 * fields.
 */
package com.jd.im.seller.message;

import java.io.Serializable;

public class ChatInfo implements Serializable {

    public String imgurl;
    public String pamsUid;
    public String pin;
    public String price;
    public String jprice;
    public long pid;
    public String uid;
    public String stock;
    public String sid;
    public long dbId;
    public String productName;
    public String nickname;
    /**
     * Boxed, so an unset value stays null instead of 0.
     */
    public Integer sex;
    public String avatar;
    public String address;

    /**
     * Prints dbId under the label db_id. Null fields print as the text null, and an unset sex
     * prints null rather than 0.
     */
    @Override
    public String toString() {
        return "ChatInfo [imgurl=" + imgurl + ", pamsUid=" + pamsUid + ", pin=" + pin + ", price=" + price + ", jprice=" + jprice + ", pid=" + pid + ", uid=" + uid + ", stock=" + stock
                + ", sid=" + sid + ", db_id=" + dbId + ", productName=" + productName + ", nickname=" + nickname + ", sex=" + sex + ", avatar=" + avatar + ", address=" + address + "]";
    }


}
