/*
 * Final serializable wrapper around one untyped list of items.
 */
package com.jd.im.seller.message;

import java.io.Serializable;
import java.util.ArrayList;

public final class ServiceGroupList implements Serializable {

    public ArrayList items;
}
