/*
 * Handles each order-search response for the orders screen. It always ends the loading state and
 * the transferButton animation. For message code 1, it appends the returned orders from an
 * FbpOrderSearch or an OrderSearch to the adapter and scrolls to the first new row. The footer is
 * kept or removed from hasNextPage. Both response kinds follow the same steps, and a failure or
 * empty page writes a message to emptyText instead.
 */
package com.jd.im.seller.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.jd.im.seller.http.FbpOrderSearch;
import com.jd.im.seller.http.OrderSearch;
import com.jd.im.seller.http.ResponseListener;

class OrdersInfoLoadCallback implements ResponseListener {
    final JosOrdersInfoActivity activity;

    OrdersInfoLoadCallback(JosOrdersInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message message) {
        // Runs before the code check, so loading ends for every response, including ones not
        // handled below.
        activity.dismissLoading();
        activity.transferButton.setVisibility(View.VISIBLE);
        activity.transferButton.setAnimation(activity.loadingAnimation);
        activity.loadingAnimation.cancel();

        // Only code 1 is handled; any other code leaves the list unchanged.
        if (message.what == 1) {
            if (message.obj != null && message.obj instanceof FbpOrderSearch) {
                FbpOrderSearch fbpSearch = (FbpOrderSearch) message.obj;
                if (fbpSearch.isSuccessful()) {
                    // The footer is removed once the response reports no next page.
                    if (fbpSearch.hasNextPage()) {
                        activity.reloadList();
                    } else {
                        activity.removeFooter();
                    }
                    // Counted before adding: with 20 rows shown and 10 arriving, the selection
                    // moves to index 20, the first new row.
                    int oldSize = activity.orderAdapter.getCount();
                    if (fbpSearch.orders != null) {
                        int size = fbpSearch.orders.size();
                        // An empty page shows the no-data text, while a null list changes nothing.
                        if (size != 0) {
                            for (int i = 0; i < size; i++) {
                                activity.orderAdapter.addItem(fbpSearch.orders.get(i));
                            }
                            activity.orderList.setSelection(oldSize);
                            // The response's list is cleared and dropped after its items are
                            // copied into the adapter.
                            fbpSearch.orders.clear();
                            fbpSearch.orders = null;
                        } else {
                            activity.emptyText.setText("暂无此订单数据");
                        }
                    }
                } else {
                    // A server error message is shown when present, otherwise the fixed no-data
                    // text; either way the footer is removed.
                    if (!TextUtils.isEmpty(fbpSearch.errorMessage)) {
                        activity.emptyText.setText(fbpSearch.errorMessage);
                    } else {
                        activity.emptyText.setText("暂无此订单数据");
                    }
                    activity.removeFooter();
                }
            } else if (message.obj != null && message.obj instanceof OrderSearch) {
                OrderSearch search = (OrderSearch) message.obj;
                if (search.isSuccessful()) {
                    if (search.hasNextPage()) {
                        activity.reloadList();
                    } else {
                        activity.removeFooter();
                    }
                    int oldSize = activity.orderAdapter.getCount();
                    if (search.orders != null) {
                        int size = search.orders.size();
                        if (size != 0) {
                            for (int i = 0; i < size; i++) {
                                activity.orderAdapter.addItem(search.orders.get(i));
                            }
                            activity.orderList.setSelection(oldSize);
                            search.orders.clear();
                            search.orders = null;
                        } else {
                            activity.emptyText.setText("暂无此订单数据");
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(search.errorMessage)) {
                        activity.emptyText.setText(search.errorMessage);
                    } else {
                        activity.emptyText.setText("暂无此订单数据");
                    }
                    activity.removeFooter();
                }
            }
        }
    }
}
