/*
 * Receives the result of the order search started by WorkPlatformFragment, stops its refresh
 * animation and shows the returned total as the waiting-delivery count.
 */
package com.jd.im.seller.fragment;

import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.jd.im.seller.http.OrderSearch;
import com.jd.im.seller.http.ResponseListener;

class OrderCountHandler implements ResponseListener {

    final WorkPlatformFragment fragment;

    OrderCountHandler(WorkPlatformFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onMessage(Message msg) {
        // Stops on every message, whatever its what or obj.
        fragment.activity.stopRefreshAnimation();
        if (msg.what == 1) {
            if (msg.obj != null && msg.obj instanceof OrderSearch) {
                OrderSearch orderSearch = (OrderSearch) msg.obj;
                if(!orderSearch.isSuccessful() && !TextUtils.isEmpty(orderSearch.errorMessage)){
                    FragmentActivity activity = fragment.getActivity();
                    if(activity != null){
                        Toast.makeText(activity, orderSearch.errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
                // Stored and shown even after a failed search; the error toast needs a non-empty
                // message and an attached activity.
                fragment.orderCount = (int)orderSearch.totalCount;
                fragment.setWaitingDeliveryCount(fragment.orderCount);
            }
        }
    }
}
