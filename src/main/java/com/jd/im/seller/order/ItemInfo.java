/*
 * Describes one order line: SKU ids and name, jdPrice, giftPoint, wareId, itemTotal and a remark.
 * toString prints with snake_case labels and leaves out remark.
 */
package com.jd.im.seller.order;

import java.io.Serializable;

public class ItemInfo implements Serializable {
	public String skuId;
	public String outerSkuId;
	public String skuName;
	public float jdPrice;
	public int giftPoint;
	public String wareId;
	public int itemTotal;
	public String remark;
	@Override
	public String toString() {
		return "item_info [sku_id=" + skuId + ", outer_sku_id=" + outerSkuId + ", sku_name=" + skuName + ", jd_price=" + jdPrice + ", gift_point=" + giftPoint + ", ware_id=" + wareId + ", item_total=" + itemTotal + "]";
	}
}
