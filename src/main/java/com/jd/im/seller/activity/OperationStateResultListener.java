/*
 * Receives the outcome of an operation-state load, stores the loaded data on the
 * JosOperationStateInfoActivity and posts a result code to the activity's handler, which updates
 * the views. Loading is dismissed and stateData cleared at the start of every call, so a failed or
 * malformed result never leaves earlier data in place. Code 1 means data, 16 carries the server
 * status text, 2, 3 or 4 mean an empty result, and 5 means an unsuccessful load.
 */
package com.jd.im.seller.activity;

import android.os.Bundle;
import android.os.Message;

import com.jd.im.seller.http.ResponseListener;
import com.jd.im.seller.shopsales.OperationStateLoader;
import com.jd.im.seller.utils.Logger;

class OperationStateResultListener implements ResponseListener {
    final JosOperationStateInfoActivity activity;

    OperationStateResultListener(JosOperationStateInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg) {
        activity.dismissLoading();
        activity.stateData = null;
        // Any other what value or payload only clears stateData and posts nothing, so the views
        // keep their previous state.
        if (msg.what == 1 && msg.obj != null && msg.obj instanceof OperationStateLoader) {
            OperationStateLoader loader = (OperationStateLoader) msg.obj;
            if (loader.isSuccessful()) {
                activity.stateData = loader.dwsSalesResponse;
                if (activity.stateData != null) {
                    activity.handler.sendEmptyMessage(1);
                    Logger.debug(activity.tag, "经营概况: " + activity.stateData.toString());
                } else if (loader.result.operationStateResponse.resultDTO != null && loader.result.operationStateResponse.resultDTO.statusText != null) {
                    // The status text travels in a Bundle under the key the handler reads for code
                    // 16.
                    Message errmsg = new Message();
                    errmsg.what = 16;
                    Bundle b = new Bundle();
                    b.putString("operation_state_error", loader.result.operationStateResponse.resultDTO.statusText);
                    errmsg.setData(b);
                    activity.handler.sendMessage(errmsg);
                } else {
                    // No data and no error: today's date gives 3, the current month gives 2,
                    // anything else gives 4. timeId must not be null here.
                    if (activity.stateLoader.timeId.equals(activity.todayDateString)) {
                        activity.handler.sendEmptyMessage(3);
                    } else if (activity.stateLoader.timeId.equals(activity.currentMonthString)) {
                        activity.handler.sendEmptyMessage(2);
                    } else {
                        activity.handler.sendEmptyMessage(4);
                    }
                }
            } else {
                activity.handler.sendEmptyMessage(5);
            }
        }
    }
}
