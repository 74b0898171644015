/*
 * Serializable product description. Its numeric fields are boxed, so an unset status, start time
 * or end time stays null.
 */
package com.jd.im.seller.message;

import java.io.Serializable;

public class ProductDetail implements Serializable {

    public Long id;
    public String image;
    public String name;
    public String brand;
    public String remark;
    public String category;

    public Integer status;
    public Long startTime;
    public Long endTime;
}
