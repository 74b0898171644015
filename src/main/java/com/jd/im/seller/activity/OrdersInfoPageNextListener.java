/*
 * Loads the next page of orders when clicked. The loading indicator is shown first and dismissed
 * again if loadNextPage returns false. When there is no next page, a toast is shown and the footer
 * removed.
 */
package com.jd.im.seller.activity;

import android.view.View;
import android.widget.Toast;

class OrdersInfoPageNextListener implements View.OnClickListener {
    final JosOrdersInfoActivity activity;

    OrdersInfoPageNextListener(JosOrdersInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.orderLoader.hasNextPage()) {
            activity.showLoading();
            if (!activity.orderLoader.loadNextPage()) {
                activity.dismissLoading();
            }
        } else {
            Toast.makeText(activity, "已是最后一页，暂无下一页数据加载", Toast.LENGTH_SHORT).show();
            activity.removeFooter();
        }
    }
}
