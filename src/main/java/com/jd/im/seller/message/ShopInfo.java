/*
 * Serializable pairing of an id and a name. The id is boxed and may be null.
 */
package com.jd.im.seller.message;

import java.io.Serializable;

public class ShopInfo implements Serializable {

    public Integer id;
    public String name;
}
