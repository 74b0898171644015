/*
 * Opens an item's product page. On click it fills the binder's productUrlFormat with the skuId
 * (skuId 100 puts 100 in the format's slot) and starts WebViewActivity with that address as the
 * "url" extra.
 */
package com.jd.im.seller.adapter;

import android.content.Intent;
import android.view.View;

import com.jd.im.seller.activity.WebViewActivity;
import com.jd.im.seller.order.ItemInfo;

class OrderSkuClickListener implements  View.OnClickListener {
  final OrderItemBinder binder;
  private final ItemInfo skuInfo;
  
  OrderSkuClickListener(OrderItemBinder binder, ItemInfo skuInfo) {
    this.binder = binder;
    this.skuInfo = skuInfo;
  }
  
  @Override
  public void onClick(View v) {
    String productUrl = String.format(binder.productUrlFormat, skuInfo.skuId);
    Intent intent = new Intent(binder.owner.activity, WebViewActivity.class);
    intent.putExtra("url", productUrl);
    binder.owner.activity.startActivity(intent);
  }
}
