/*
 * Handles a click on an order row. It copies the clicked order's id, and the pin and sid of the
 * adapter's sessionUser, into fields on the owning adapter. Then it either shows a toast asking
 * the user to log in again, or shows the loading state and starts the adapter's request.
 */
package com.jd.im.seller.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jd.im.seller.order.OrderInfo;

/**
 * On click, records this order's id on the adapter and sends the adapter's shared request.
 */
class OrderDetailClickListener implements View.OnClickListener {
  final OrderItemBinder binder;
  private final OrderInfo    orderInfo;
  
  OrderDetailClickListener(OrderItemBinder binder, OrderInfo orderInfo){
    this.binder = binder;
    this.orderInfo = orderInfo;
  }
  
  @Override
  public void onClick(View v) {
    // owner.orderId is a single field shared by every row of the adapter, so the most recent click
    // replaces whatever an earlier click stored.
    binder.owner.orderId = orderInfo.orderId;
    binder.owner.request.clientPin = binder.owner.sessionUser.pin;
    binder.owner.request.clientSid = binder.owner.sessionUser.sid;
    // pin and sid come from the adapter's sessionUser, not the clicked order; if either is empty, a
    // toast asks the user to log in again and nothing is sent.
    if (TextUtils.isEmpty(binder.owner.request.clientPin) || TextUtils.isEmpty(binder.owner.request.clientSid)) {
        Toast.makeText(binder.owner.activity, "pin或者sid为空，此请求无法完成，请重新登录再进行操作", Toast.LENGTH_SHORT).show();
    } else {
        // Loading is shown before start() is called.
        binder.owner.showLoading();
        binder.owner.request.start();
    }
  }
}
