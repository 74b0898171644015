/*
 * Shows the system notices stored in the local database in a list and keeps the screen in step
 * with pushed messages. onCreate registers the activity with the application and as a message
 * handler, builds the adapter over an empty list, wires the views and loads notices; onDestroy
 * undoes both registrations. Loading updates notice status to 1 and refreshes the session counts
 * before reading. Incoming messages add notices or redraw the network bar, and the title button
 * asks before clearing.
 */
package com.jd.im.seller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.im.seller.MessageHandler;
import com.jd.im.seller.R;
import com.jd.im.seller.SessionManager;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.UserProfile;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.message.HistoryMessage;
import com.jd.im.seller.message.ProductDetail;
import com.jd.im.seller.message.ReadNoticeMessage;
import com.jd.im.seller.message.ServerMessage;
import com.jd.im.seller.utils.DialogUtils;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.NetworkStatusManager;

import java.util.ArrayList;
import java.util.List;

public class SystemNoticeActivity extends BaseActivity implements View.OnClickListener, MessageHandler {
    private final String TAG = SystemNoticeActivity.class.getSimpleName();

    private TextView titleTextView;
    private ImageView rightButton;
    private TextView emptyView;
    private ListView noticeListView;
    /**
     * Created in onCreate before loadNotices, which fills it and attaches it to the list view.
     */
    com.jd.im.seller.adapter.SystemNoticeAdapter adapter = null;
    /**
     * Raw list holding what loadNotices last read from the database; onClick checks its size
     * before offering to clear.
     */
    List notices =null;
    private TextView networkStatusView;
    private View networkBreakView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.system_notice_activity);

        application.addActivity(this);
        application.registerMessageHandler(this);

        notices = new ArrayList<>();
        adapter = new com.jd.im.seller.adapter.SystemNoticeAdapter(this,notices);

        initViews();
        loadNotices();
    }

    private void initViews() {
        titleTextView = (TextView) findViewById(R.id.title_text);
        titleTextView.setText("小溪团队");
        rightButton = (ImageView)findViewById(R.id.title_right_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        networkBreakView = findViewById(R.id.tab_network_break_setting);
        networkStatusView = (TextView)findViewById(R.id.tv_network_statu);
        noticeListView = (ListView) findViewById(R.id.lv_system_notice_list);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setTextColor(getResources().getColor(R.color.ui_style_font_color));
        emptyView.setText("暂无系统消息!");
        noticeListView.setEmptyView(emptyView);
        noticeListView.setOnItemClickListener(new SystemNoticeItemClickListener(this));
    }

    private void loadNotices() {
		if (notices != null) {
			notices.clear();
		}
		// The database status update and both session count calls run before the read, in the same
		// order the type 27 branch uses.
		SellerDbHelper.getInstance().updateSystemNoticeStatus(1);
        SessionManager.getInstance().refreshSystemNoticeCount();
        SessionManager.getInstance().computeTotal();
    	notices = SellerDbHelper.getInstance().getSystemNotices();
    	// The result, empty or not, replaces the adapter's items, so notices is the list shown;
    	// an empty list shows the empty view set in initViews. On a null result the adapter still
    	// holds the list cleared above.
    	if (notices != null) {
    		Logger.info(TAG, "SystemNoticeActivity notifyDataSetChanged");
    		adapter.replaceItems(notices);
    	} else {
			Logger.info(TAG, "SystemNoticeActivity dataset is null!!!!");
    		adapter.notifyDataSetChanged();
    	}
        // The adapter is attached only after its data is set, so the list first draws either the
        // loaded notices or the empty view.
        noticeListView.setAdapter(adapter);
    }

	@Override
	public void onHandlerMessageInThread(BaseMessage message, int messageType) {
		super.onHandlerMessageInThread(message, messageType);
		Logger.info(TAG, "onHandlerMessageInThread(BaseMessage message, " + messageType + ")");
		switch (messageType) {
			// Each ProductDetail is copied into a UserProfile (image to region, category to
			// signature, name to nickname) and appended to the adapter, with status and counts
			// updated as in loadNotices; a null message or null items skips all of it.
			case 27:
				HistoryMessage hmessage = (HistoryMessage) message;
				if (hmessage != null && hmessage.items != null) {
					SellerDbHelper.getInstance().updateSystemNoticeStatus(1);
					for (ProductDetail item : (ArrayList<ProductDetail>) hmessage
							.items) {
						UserProfile user = new UserProfile();
						user.region = item.image;
						user.signature = item.category;
						user.nickname = item.name;
						adapter.addNotice(user);
					}
					SessionManager.getInstance().refreshSystemNoticeCount();
					SessionManager.getInstance().computeTotal();
				}
				break;
			case 26:
				// Type 26 is cast to ReadNoticeMessage; a sent notice hides the network-break bar
				// and resets the status manager.
				ReadNoticeMessage readNoticeMessage = (ReadNoticeMessage) message;
				if(readNoticeMessage.isSent) {
					networkBreakView.setVisibility(View.GONE);
					NetworkStatusManager.getInstance().reset();
				}
				break;
			// Redraws the network bar from the status already stored, without changing it.
			case 4097:
				NetworkStatusManager.getInstance().setNetworkStatusWidget(
						NetworkStatusManager.getInstance().getNetworkStatus(),
						networkBreakView, networkStatusView);
				break;
			case 19:
				// Stores the server code as the new network status, then draws the bar from that
				// same code.
				ServerMessage serverMessage = (ServerMessage) message;
				if (serverMessage != null) {
					NetworkStatusManager.getInstance().setNetworkStatus(
							serverMessage.code);
					NetworkStatusManager.getInstance()
							.setNetworkStatusWidget(serverMessage.code,
									networkBreakView, networkStatusView);
				}
				break;
			default:
				break;
		}
	}
	
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_right_btn:
			// A null or empty list shows a toast instead of the dialog; otherwise both dialog
			// listeners receive this activity.
			if(notices == null || notices.size() < 1) {
				Toast.makeText(this, "无可清空的消息!", Toast.LENGTH_SHORT).show();
			} else {
				DialogUtils.showTwoButtonDialog(this, "清空消息", "是否清空所有记录?", "确认", "取消", 
						new SystemNoticeClearListener(this), new SystemNoticeCancelListener(this));
			}
			break;
		}
	}
	
    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy()--->");
        application.unregisterMessageHandler(this);
        application.removeActivity(this);
        super.onDestroy();
    }

	@Override
	protected void onResume() {
		// Redrawn before super.onResume from the stored status, so a change made while the screen
		// was away shows on return.
		NetworkStatusManager.getInstance().setNetworkStatusWidget(
				NetworkStatusManager.getInstance().getNetworkStatus(),
				networkBreakView, networkStatusView);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
