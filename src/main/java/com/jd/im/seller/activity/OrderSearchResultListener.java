/*
 * Handles the reply to an order detail request for JosOrderSearchActivity by hiding the loading
 * indicator and then either appending every returned item to the activity's result adapter or
 * showing a toast. A null item list and an empty one both give the same no-data toast. An
 * unsuccessful request shows the request's own errorMessage for the longer toast duration.
 */
package com.jd.im.seller.activity;

import android.os.Message;
import android.widget.Toast;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.http.OrderDetailRequest;
import com.jd.im.seller.http.ResponseListener;

class OrderSearchResultListener implements ResponseListener {
    final JosOrderSearchActivity activity;

    OrderSearchResultListener(JosOrderSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg) {
        activity.dismissLoading();
        if (msg.what == 1 && msg.obj != null && msg.obj instanceof OrderDetailRequest) {
            OrderDetailRequest detailRequest = (OrderDetailRequest) msg.obj;
            if (detailRequest.isSuccessful()) {
                if (detailRequest.items == null) {
                    // Toasts here use the application's base context rather than the activity.
                    Toast.makeText(BaseApplication.getInstance().getBaseContext(), "无此订单数据", Toast.LENGTH_SHORT).show();
                } else {
                    int size = detailRequest.items.size();
                    if (size != 0) {
                        for (int i = 0; i < size; i++) {
                            activity.resultAdapter.addItem(detailRequest.items.get(i));
                        }
                        // The items already sit in the adapter after the loop, so the request's
                        // list is emptied and released.
                        detailRequest.items.clear();
                        detailRequest.items = null;
                    } else {
                        Toast.makeText(BaseApplication.getInstance().getBaseContext(), "无此订单数据", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(BaseApplication.getInstance().getBaseContext(), detailRequest.errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
