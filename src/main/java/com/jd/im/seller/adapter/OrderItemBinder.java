/*
 * Binds one order row: bindView looks up the row's child views and keeps them in fields, and
 * bindData fills those fields from an OrderInfo and rebuilds the nested list of item rows.
 * bindData reads the fields, so bindView must run first for the same view. The detail button and
 * each item row get their own listener, which holds this binder and the data it acts on.
 */
package com.jd.im.seller.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.im.seller.R;
import com.jd.im.seller.order.ItemInfo;
import com.jd.im.seller.order.OrderInfo;

class OrderItemBinder extends ItemHolder {
  TextView    orderIdText;
  TextView    orderTimeText;
  TextView    modifiedTimeText;
  Button      remarkButton;
  TextView    payTypeText;
  TextView    totalPriceText;
  TextView    sellerPriceText;
  TextView    discountText;
  Button      detailButton;
  LinearLayout  subOrderList;

  /**
   * The adapter that created this binder. Its activity supplies the inflater for item rows and is
   * the context used to start activities.
   */
  final OrderListAdapter owner;
  
  OrderItemBinder(OrderListAdapter adapter) {
    super(adapter);
    this.owner = adapter;
  }
  
  /**
   * Format string with one %s slot. OrderSkuClickListener fills it with an item's skuId when an
   * item row is tapped.
   */
  String productUrlFormat = "http://m.shop.example/product/%s.html";

  @Override
  public void bindView(View view, int index) {
    // With a null view, the fields keep whatever views an earlier call stored.
    if(null != view) {
      orderIdText = (TextView)view.findViewById(R.id.order_id);
      orderTimeText = (TextView)view.findViewById(R.id.order_time);
      modifiedTimeText = (TextView)view.findViewById(R.id.modified_time);
      remarkButton = (Button)view.findViewById(R.id.order_state_remark);
      payTypeText = (TextView)view.findViewById(R.id.pay_type);
      totalPriceText = (TextView)view.findViewById(R.id.order_total_price);
      sellerPriceText = (TextView)view.findViewById(R.id.order_seller_price);
      discountText = (TextView)view.findViewById(R.id.seller_discount);
      detailButton = (Button)view.findViewById(R.id.btn_detail);
      subOrderList = (LinearLayout)view.findViewById(R.id.sub_order_list);
      subOrderList.removeAllViews();
    }
  }

  @Override
  public void bindData(Object data, int index) {
    if(null != data) {
      OrderInfo info = (OrderInfo)data;
      orderIdText.setText(info.orderId);
      modifiedTimeText.setText(info.orderStateCode);
      orderTimeText.setText(info.orderTime);
      // A non-empty remark shows the button with the remark as its text. A null or empty remark
      // hides the button with GONE, so it takes no space.
      if(!TextUtils.isEmpty(info.orderStateRemark)) {
        if(remarkButton.getVisibility() != View.VISIBLE) {
          remarkButton.setVisibility(View.VISIBLE);
        }
        remarkButton.setText(info.orderStateRemark);
      }else {
        remarkButton.setVisibility(View.GONE);
      }
      payTypeText.setText(info.payType);
      totalPriceText.setText(String.valueOf(info.orderTotalPrice));
      sellerPriceText.setText(String.valueOf(info.orderFreight));
      discountText.setText(String.valueOf(info.sellerDiscount));
      
      // A new listener is set on every bind, so a recycled row never keeps the previous order's
      // listener.
      detailButton.setOnClickListener(new OrderDetailClickListener(this, info));
      // Cleared again so that rebinding the same view does not append a second copy of the item
      // rows.
      subOrderList.removeAllViews();
      if(null != info.itemInfoList) {
        int skuSize = info.itemInfoList.size();
        for(int i  = 0;i < skuSize; i++) {
          // Each item gets a freshly inflated row with no parent, which addView then attaches. For
          // example, an order with three ItemInfo entries ends with three rows in subOrderList.
          final View view = 
              ((LayoutInflater)owner.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
              .inflate(R.layout.list_item_orders_group_sub, null);
          TextView skuName = (TextView) view.findViewById(R.id.sku_name);
          TextView skuTotal = (TextView) view.findViewById(R.id.item_total);
          ItemInfo skuInfo = (ItemInfo) info.itemInfoList.get(i);
          skuName.setText(skuInfo.skuName);
          skuTotal.setText(String.valueOf(skuInfo.itemTotal));
          view.setOnClickListener(new OrderSkuClickListener(this, skuInfo));
          subOrderList.addView(view);
        }
        
      }
    }
  }
}
