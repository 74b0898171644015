/*
 * Runnable that ends the order form's wait for data. If nothing has arrived when it runs, it sets
 * loadDisabled, closes the loading dialog if it is showing and puts a timeout hint in hintText.
 */
package com.jd.im.seller.activity;

import com.jd.im.seller.utils.Logger;

class OrderFormTimeoutTask implements Runnable {
    final OrderFormActivity activity;

    OrderFormTimeoutTask(OrderFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.dataReceived) {
            Logger.debug(OrderFormActivity.TAG, "获取数据超时");
            try {
                activity.loadDisabled = true;
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                activity.hintText.setText("数据获取超时");
            } catch (Exception ex) {
                Logger.error(OrderFormActivity.TAG, "获取订单数据异常: " + ex.toString());
            }
        }
    }
}
