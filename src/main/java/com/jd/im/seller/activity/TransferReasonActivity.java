/*
 * Collects a transfer reason and an optional order number, writes them into the TransferMessage
 * passed in the starting Intent and hands that message to the application to send to its service.
 * A radio group listener holding this activity reacts to choices, and the title's right button
 * builds the final text and closes the screen. The activity also registers as a message handler to
 * keep the network status bar current, and it unregisters in onDestroy.
 */
package com.jd.im.seller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.im.seller.MessageHandler;
import com.jd.im.seller.R;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.message.ReadNoticeMessage;
import com.jd.im.seller.message.ServerMessage;
import com.jd.im.seller.utils.NetworkStatusManager;

public class TransferReasonActivity extends BaseActivity implements View.OnClickListener, MessageHandler {
    private TextView titleView;
	private View networkBreakView;
	private TextView networkStatusView;

    private RadioGroup reasonGroup = null;
    /**
     * Reused on each confirm press; it is emptied before the text is built.
     */
    private StringBuilder reasonBuilder = new StringBuilder();
    private EditText orderNumberEdit;
    private EditText otherReasonEdit;

    /**
     * Starts as the first predefined reason string from resources and is read when confirm is
     * pressed; it is package-private so classes in this package can change it.
     */
    String reason = null;
    private String orderNumber;
    View otherContainer;
    
    /**
     * When true, confirm takes the reason from otherReasonEdit instead of the current value of
     * reason.
     */
    boolean otherSelected = false;

    private String toUser;
	
	private com.jd.im.seller.message.TransferMessage transferMessage = null;

	private ImageView rightButton;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent it = getIntent();

        //从上次activity传递的消息
        if (it != null && it.hasExtra("message")) {
            // Extras are read only when the intent has a message extra, and toUser comes from the
            // same intent.
            transferMessage = (com.jd.im.seller.message.TransferMessage) it.getSerializableExtra("message");
            toUser = it.getStringExtra("toUser");
        }

        // Without a message the activity finishes, but onCreate still runs to the end, because
        // finish does not return from this method.
        if (transferMessage == null) {
            Toast.makeText(this, "参数错误,转接出现异常", Toast.LENGTH_LONG).show();
            finish();
        }
        setContentView(R.layout.choose_transerfer_reason_layout);
        reason = getString(R.string.transfer_reason_1);
        application.addActivity(this);
        application.registerMessageHandler(this);
        otherContainer = findViewById(R.id.ll_transfer_other);
        orderNumberEdit = (EditText) findViewById(R.id.et_order_number);
		rightButton = (ImageView) findViewById(R.id.title_right_btn);
		rightButton.setImageResource(R.drawable.titlebar_btn_ok_seletor);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.title_text);
                
        // The title shows the recipient only when toUser is non-empty.
        if (!TextUtils.isEmpty(toUser)) {
        	titleView.setText("转接-" + toUser);
        } else {
        	titleView.setText("转接");
        }
        
        otherReasonEdit = (EditText) findViewById(R.id.et_transfer_other);
        reasonGroup = (RadioGroup) findViewById(R.id.rg_tranfer_reason);
        reasonGroup.setOnCheckedChangeListener(new TransferReasonCheckedListener(this));

        networkBreakView = findViewById(R.id.tab_network_break_setting);
        networkStatusView = (TextView) findViewById(R.id.tv_network_statu);
    }

    @Override
    public void onHandlerMessageInThread(BaseMessage message, int messageType) {
        super.onHandlerMessageInThread(message, messageType);

        // Same network status handling as the other screens: 26 hides the bar on a sent
        // ReadNoticeMessage, 4097 redraws from the stored status, and 19 stores and shows the
        // server code.
        switch (messageType) {
            case 26:
                ReadNoticeMessage readNoticeMessage = (ReadNoticeMessage) message;
                if (readNoticeMessage.isSent) {
                    networkBreakView.setVisibility(View.GONE);
                    NetworkStatusManager.getInstance().reset();
                }
                break;
            case 4097:
                NetworkStatusManager.getInstance().setNetworkStatusWidget(NetworkStatusManager.getInstance().getNetworkStatus(), networkBreakView, networkStatusView);
                break;
            case 19:
				ServerMessage serverMessage = (ServerMessage) message;
				if (serverMessage != null) {
					NetworkStatusManager.getInstance().setNetworkStatus(
							serverMessage.code);
					NetworkStatusManager.getInstance()
							.setNetworkStatusWidget(serverMessage.code,
									networkBreakView, networkStatusView);
				}
				break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn:
                // Emptying the builder keeps text from an earlier build from being repeated.
                reasonBuilder.delete(0, reasonBuilder.length());
                if (otherSelected) {
                    reason = otherReasonEdit.getText().toString();
                }
                //转接原因
                if (!TextUtils.isEmpty(reason)) {
                    reasonBuilder.append(reason);
                }
                //添加订单号
                orderNumber = orderNumberEdit.getText().toString();
                // With reason R and order number 12345 the result is R[12345]; an empty reason
                // gives just [12345], and if both are empty the result is an empty string.
                if (!TextUtils.isEmpty(orderNumber)) {
                    reasonBuilder.append("[").append(orderNumber).append("]");
                }
                // The message is filled and sent only if it exists; the screen finishes either
                // way.
                if (transferMessage != null) {
                    transferMessage.reason = reasonBuilder.toString();
                    application.sendMessageToService(transferMessage);
                } else {
                    Toast.makeText(this, "参数错误,转接出现异常", Toast.LENGTH_LONG).show();
                }
                finish();
            	break;
        }
    }

    @Override
    protected void onResume() {
		// Redraws the network bar from the stored status before super.onResume.
		NetworkStatusManager.getInstance().setNetworkStatusWidget(
				NetworkStatusManager.getInstance().getNetworkStatus(),
				networkBreakView, networkStatusView);

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        application.unregisterMessageHandler(this);
        application.removeActivity(this);
        super.onDestroy();
    }
}
