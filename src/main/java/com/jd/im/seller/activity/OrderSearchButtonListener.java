/*
 * Starts an order lookup by id from the search screen. The input must be non-empty and parse as a
 * long, or an error is set on the field. A valid id is stored in searchLoader.orderId. The loading
 * indicator is then shown, old results are cleared and queryDetail starts the lookup.
 */
package com.jd.im.seller.activity;

import android.text.TextUtils;
import android.view.View;

class OrderSearchButtonListener implements View.OnClickListener {
    final JosOrderSearchActivity activity;

    OrderSearchButtonListener(JosOrderSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 提交请求，显示加载提示
        String input = activity.searchInput.getText().toString();
        if (!TextUtils.isEmpty(input)) {
            try {
                // Non-numeric text fails here, so the error is shown and no search starts.
                activity.searchLoader.orderId = Long.valueOf(input).longValue();
            } catch (Exception e) {
                activity.searchInput.setError("请输入正确订单号");
                return;
            }
            activity.showLoading();
            activity.resultAdapter.clearItems();
            activity.searchLoader.queryDetail();
        } else {
            activity.searchInput.setError("请输入订单号");
        }
    }
}
