/*
 * Serializable catalog entry with an id, title, key, link, count and an untyped item list.
 */
package com.jd.im.seller.message;

import java.io.Serializable;
import java.util.ArrayList;

public class CatalogMessage implements Serializable {
    public long id;
    public String title;
    public String key;
    public String url;
    public Integer count;
    public ArrayList items;
}
