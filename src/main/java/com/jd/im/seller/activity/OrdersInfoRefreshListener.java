/*
 * Reloads the current page of orders. It shows loading, empties the adapter so the appended
 * results are not duplicated, asks the loader to reload and starts the loading animation.
 */
package com.jd.im.seller.activity;

import android.view.View;

class OrdersInfoRefreshListener implements View.OnClickListener {
    final JosOrdersInfoActivity activity;

    OrdersInfoRefreshListener(JosOrdersInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showLoading();
        activity.orderAdapter.clearItems();
        activity.orderLoader.reloadPage();
        activity.loadingAnimation.startNow();
    }
}
