/*
 * Order-status filter dialog for the orders list. It shows the activity's prepared state view and
 * listens to its eleven radio buttons. Checking one closes the dialog, passes the button's text to
 * showTimeText, clears the list and starts a new search. Button 0 loads pending orders, buttons 2
 * to 10 each search by a fixed status, and any other id, including button 1, loads recent orders.
 */
package com.jd.im.seller.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.jd.im.seller.R;
import com.jd.im.seller.http.OrderSearchBase;

/**
 * Serves as both the dialog and the checked-change listener for every one of its radio buttons.
 */
class OrderStateDialog extends AlertDialog implements CompoundButton.OnCheckedChangeListener {
    final JosOrdersInfoActivity activity;
    /**
     * Context given at construction, also handed to the AlertDialog superclass.
     */
    private Context context;

    public OrderStateDialog(JosOrdersInfoActivity activity, Context context, int theme) {
        super(context, theme);
        this.activity = activity;
        this.context = context;
    }

    /**
     * Runs for both checks and unchecks; only a check whose text differs from the current shown
     * text starts a search.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The dialog is closed on every change, even one that starts no search.
        activity.stateDialog.dismiss();
        // Re-picking the status already shown is skipped: if isTimeTextEqual matches the button's
        // text, nothing is loaded.
        if (isChecked && !activity.isTimeTextEqual(buttonView.getText().toString())) {
            activity.showTimeText(buttonView.getText().toString());
            // Only cases 2 to 10 assign state and fall through to the shared search below; the
            // others return first.
            String state;
            switch (buttonView.getId()) {
                // Button 0 has its own loader call and returns before the status search.
                case R.id.order_state_0:
                    activity.showLoading();
                    activity.orderAdapter.clearItems();
                    activity.orderLoader.searchPending();
                    return;
                case R.id.order_state_2:
                    state = OrderSearchBase.STATUS_WAIT_SELLER_STOCK_OUT;
                    break;
                case R.id.order_state_3:
                    state = OrderSearchBase.STATUS_SEND_TO_DISTRIBUTION;
                    break;
                case R.id.order_state_4:
                    state = OrderSearchBase.STATUS_DISTRIBUTION_CENTER_RECEIVED;
                    break;
                case R.id.order_state_5:
                    state = OrderSearchBase.STATUS_WAIT_GOODS_RECEIVE_CONFIRM;
                    break;
                case R.id.order_state_6:
                    state = OrderSearchBase.STATUS_RECEIPTS_CONFIRM;
                    break;
                case R.id.order_state_7:
                    state = OrderSearchBase.STATUS_WAIT_SELLER_DELIVERY;
                    break;
                case R.id.order_state_8:
                    state = OrderSearchBase.STATUS_FINISHED;
                    break;
                case R.id.order_state_9:
                    state = OrderSearchBase.STATUS_TRADE_CANCELED;
                    break;
                case R.id.order_state_10:
                    state = OrderSearchBase.STATUS_LOCKED;
                    break;
                // Any unlisted id, which includes order_state_1, loads recent orders instead.
                default:
                    activity.showLoading();
                    activity.orderAdapter.clearItems();
                    activity.orderLoader.searchRecent();
                    return;
            }
            // Loading is shown and the adapter cleared before the loader runs, so old rows are
            // gone when new ones are appended.
            activity.showLoading();
            activity.orderAdapter.clearItems();
            activity.orderLoader.searchByStatus(state);
        }
    }

    /**
     * Wires the buttons when the dialog is first created. Each id must exist in stateDialogView,
     * or findViewById returns null and the setOnCheckedChangeListener call fails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a view prepared by the activity rather than inflating a layout here.
        setContentView(activity.stateDialogView);
        RadioButton orderState0 = (RadioButton) findViewById(R.id.order_state_0);
        orderState0.setOnCheckedChangeListener(this);
        RadioButton orderState1 = (RadioButton) findViewById(R.id.order_state_1);
        orderState1.setOnCheckedChangeListener(this);
        RadioButton orderState2 = (RadioButton) findViewById(R.id.order_state_2);
        orderState2.setOnCheckedChangeListener(this);
        RadioButton orderState3 = (RadioButton) findViewById(R.id.order_state_3);
        orderState3.setOnCheckedChangeListener(this);
        RadioButton orderState4 = (RadioButton) findViewById(R.id.order_state_4);
        orderState4.setOnCheckedChangeListener(this);
        RadioButton orderState5 = (RadioButton) findViewById(R.id.order_state_5);
        orderState5.setOnCheckedChangeListener(this);
        RadioButton orderState6 = (RadioButton) findViewById(R.id.order_state_6);
        orderState6.setOnCheckedChangeListener(this);
        RadioButton orderState7 = (RadioButton) findViewById(R.id.order_state_7);
        orderState7.setOnCheckedChangeListener(this);
        RadioButton orderState8 = (RadioButton) findViewById(R.id.order_state_8);
        orderState8.setOnCheckedChangeListener(this);
        RadioButton orderState9 = (RadioButton) findViewById(R.id.order_state_9);
        orderState9.setOnCheckedChangeListener(this);
        RadioButton orderState10 = (RadioButton) findViewById(R.id.order_state_10);
        orderState10.setOnCheckedChangeListener(this);
    }
}
