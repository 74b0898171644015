/*
 * Hosts MessageCenterFragment in a container and keeps a network-status bar in step with the
 * shared NetworkStatusManager. The activity registers itself with the application as a message
 * handler in onCreate and unregisters in onDestroy. Code 19 stores the server's status and redraws
 * the bar, code 26 hides the bar when a ReadNoticeMessage reports it was sent, and code 4097
 * redraws from the stored status. onResume redraws the bar too, so it matches the stored status
 * each time the screen returns.
 */
package com.jd.im.seller.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.MessageHandler;
import com.jd.im.seller.R;
import com.jd.im.seller.fragment.MessageCenterFragment;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.message.ReadNoticeMessage;
import com.jd.im.seller.message.ServerMessage;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.NetworkStatusManager;

public class MessageCenterFragmentActivity extends BaseFragmentActivity implements View.OnClickListener, MessageHandler {

	private final String TAG = MessageCenterFragmentActivity.class.getSimpleName();

	private MessageCenterFragment messageFragment;

	private TextView titleText;

	private View networkBreakLayout;
	private TextView networkStatusText;

	private FragmentManager fragmentManager;

	private FragmentTransaction  fragmentTransaction;

	@Override
	public void onBackPressed() {
		Logger.info(TAG, "onBackPressed()---->");
		finish();
		super.onBackPressed();
	}

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.message_center_fragmentactivity);

          application = BaseApplication.getInstance();
          // Added to the application's activity list here and removed in onDestroy.
          application.addActivity(this);

          application.registerMessageHandler(this);

          fragmentManager = getSupportFragmentManager();
          // A new fragment is placed into the container on a fresh start; a re-created activity
          // gets its old one back from the fragment manager.
          if (savedInstanceState == null) {
               messageFragment = new MessageCenterFragment();
               fragmentTransaction = fragmentManager.beginTransaction();
               fragmentTransaction.add(
                       R.id.fl_message_center_fragment_container, messageFragment);
               fragmentTransaction.commit();
          }
          // Views are looked up after the fragment transaction is committed, and the handler code
          // uses the two network views found here.
          initViews();
     }

	private void initViews() {

		// The title is set in code to the message center title.
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("消息中心");

		networkBreakLayout = findViewById(R.id.tab_network_break_setting);
		networkStatusText = (TextView) findViewById(R.id.tv_network_statu);

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onHandlerMessageInThread(BaseMessage message, int code) {

		switch (code) {
			case 19:
				ServerMessage serverMsg = (ServerMessage) message;
				if (serverMsg != null) {
					// The server code is an Integer, so it is unboxed with intValue() both to
					// store the status and to draw the bar.
					NetworkStatusManager.getInstance().setNetworkStatus(serverMsg.code.intValue());
					NetworkStatusManager.getInstance().setNetworkStatusWidget(serverMsg.code.intValue(),
							networkBreakLayout, networkStatusText);
				}
				break;

			case 26:
				// Code 26 is cast to ReadNoticeMessage. When isSent is true, the bar is hidden and
				// the shared status is reset.
				if (((ReadNoticeMessage) message).isSent) {
					networkBreakLayout.setVisibility(View.GONE);
					NetworkStatusManager.getInstance().reset();
				}
				break;

			case 4097:
				// Code 4097 has no payload used here; it only redraws the bar from the stored
				// status.
				NetworkStatusManager.getInstance().setNetworkStatusWidget(NetworkStatusManager.getInstance().getNetworkStatus(),
						networkBreakLayout, networkStatusText);
				break;

			default:
				break;
		}

	}

	@Override
	protected void onDestroy() {
		Logger.info(TAG, "onDestroy()---->");
		// Unregistering pairs with registerMessageHandler in onCreate, so later messages are not
		// delivered to this destroyed activity.
		application.unregisterMessageHandler(this);
		application.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		Logger.info(TAG, "onStart()---->");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Logger.info(TAG, "onResume()---->");
          // The bar is redrawn from the shared stored status before the screen becomes visible.
          NetworkStatusManager.getInstance().setNetworkStatusWidget(NetworkStatusManager.getInstance().getNetworkStatus(),
                  networkBreakLayout, networkStatusText);
		super.onResume();
	}

	@Override
	protected void onPause() {
		Logger.info(TAG, "onPause()---->");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Logger.info(TAG, "onStop()---->");
		super.onStop();
	}
}
