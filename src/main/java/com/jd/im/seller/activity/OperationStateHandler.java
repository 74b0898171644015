/*
 * Turns result codes posted by OperationStateResultListener into visibility and text changes on a
 * JosOperationStateInfoActivity's views. Code 1 shows the scroll view and fills the statistics.
 * Every other code hides the scroll view and shows noDataText with a message, and code 16 takes
 * its text from the message's data bundle. Because the no-argument Handler constructor binds to
 * the constructing thread's Looper, these view changes run on that thread, not on the thread that
 * posted the code.
 */
package com.jd.im.seller.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jd.im.seller.utils.Logger;

class OperationStateHandler extends Handler {
    final JosOperationStateInfoActivity activity;

    /**
     * Uses the Looper of the calling thread, so the handler must be built on a thread that has
     * one.
     */
    OperationStateHandler(JosOperationStateInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Logger.debug(activity.tag, "---SET_OPERATION_STATE_DATA--- ");
                activity.scrollView.setVisibility(View.VISIBLE);
                activity.noDataText.setVisibility(View.GONE);
                activity.fillStatistics();
                break;

            case 2:
                activity.scrollView.setVisibility(View.GONE);
                activity.noDataText.setVisibility(View.VISIBLE);
                activity.noDataText.setText("当前仅支持查询上一月及以前的运营数据");
                break;

            case 3:
                activity.scrollView.setVisibility(View.GONE);
                activity.noDataText.setVisibility(View.VISIBLE);
                activity.noDataText.setText("当前仅支持查询上一日及以前的运营数据");
                break;

            case 4:
                activity.scrollView.setVisibility(View.GONE);
                activity.noDataText.setVisibility(View.VISIBLE);
                activity.noDataText.setText("暂无数据...");
                break;

            case 5:
                activity.scrollView.setVisibility(View.GONE);
                activity.noDataText.setVisibility(View.VISIBLE);
                activity.noDataText.setText("查询失败...");
                break;

            case 16:
                // The key must match the one OperationStateResultListener puts for code 16; if the
                // key is missing, the result is null.
                String errorString = msg.getData().getString("operation_state_error");
                activity.scrollView.setVisibility(View.GONE);
                activity.noDataText.setVisibility(View.VISIBLE);
                activity.noDataText.setText(errorString);
                break;

            default:
                activity.scrollView.setVisibility(View.GONE);
                activity.noDataText.setVisibility(View.VISIBLE);
                activity.noDataText.setText("暂无数据...");
                break;
        }
    }
}
