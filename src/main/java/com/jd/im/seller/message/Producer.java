/*
 * Serializable record of an id, an image link, a name and a url.
 */
package com.jd.im.seller.message;

import java.io.Serializable;

public class Producer implements Serializable {

    public Long id;
    public String imgurl;
    public String name;

    public String url;

    @Override
    public String toString() {
        // The printed label is Productor, not the class name.
        return "Productor [id=" + id + ", imgurl=" + imgurl + ", name=" + name + ", url=" + url + "]";
    }
}
