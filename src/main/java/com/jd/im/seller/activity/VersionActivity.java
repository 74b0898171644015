/*
 * Shows the app version and keeps the shared network status bar current while the screen is open.
 * onCreate sets the layout, registers with the application and wires the back button and version
 * text in initViews; onDestroy reverses the registration. Pushed messages and onResume both redraw
 * the network bar.
 */
package com.jd.im.seller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.MessageHandler;
import com.jd.im.seller.R;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.message.ReadNoticeMessage;
import com.jd.im.seller.message.ServerMessage;
import com.jd.im.seller.utils.AppVersionUtil;
import com.jd.im.seller.utils.NetworkStatusManager;

public class VersionActivity extends BaseActivity implements View.OnClickListener, MessageHandler {
    private TextView titleView;
    private TextView copyrightView;
	private View networkBreakView;
	private TextView networkStatusView;

    private View backButton;
    private View rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_activity);

        // Sets application explicitly before the registration below uses it.
        application = BaseApplication.getInstance();
        application.addActivity(this);
        application.registerMessageHandler(this);

        initViews();
    }

    /**
     * Public, but it relies on setContentView having run first, since every view is looked up by
     * id.
     */
    public void initViews() {
        backButton = findViewById(R.id.title_left_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setEnabled(true);
        backButton.setOnClickListener(this);

        rightButton = findViewById(R.id.title_right_btn);
        // INVISIBLE keeps the right button's space in the title bar, unlike GONE.
        rightButton.setVisibility(View.INVISIBLE);
        
        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText("版本信息");
        copyrightView = (TextView) findViewById(R.id.tv_version_copyright_textview);
        // Prefixes V to what AppVersionUtil returns, so 2.1 is shown as V2.1.
        String versionName = "V" + AppVersionUtil.getVersionName(this);
        copyrightView.setText(versionName);

        networkBreakView = findViewById(R.id.tab_network_break_setting);
        networkStatusView = (TextView) findViewById(R.id.tv_network_statu);
    }

    @Override
    public void onHandlerMessageInThread(BaseMessage message, int messageType) {
        super.onHandlerMessageInThread(message, messageType);

        switch (messageType) {
            case 26:
                ReadNoticeMessage readNoticeMessage = (ReadNoticeMessage) message;
                // A sent ReadNoticeMessage hides the network-break bar and resets the status
                // manager.
                if (readNoticeMessage.isSent) {
                    networkBreakView.setVisibility(View.GONE);
                    NetworkStatusManager.getInstance().reset();
                }
            	break;
            case 4097:
		        // Redraws from the status already stored, changing nothing.
		        NetworkStatusManager.getInstance().setNetworkStatusWidget(NetworkStatusManager.getInstance().getNetworkStatus(), networkBreakView, networkStatusView);
            	break;
            case 19:
				ServerMessage serverMessage = (ServerMessage) message;
				if (serverMessage != null) {
					// The server code is stored first and then drawn, so later redraws from the
					// stored status keep showing it.
					NetworkStatusManager.getInstance().setNetworkStatus(
							serverMessage.code);
					NetworkStatusManager.getInstance().setNetworkStatusWidget(
							serverMessage.code, networkBreakView,
							networkStatusView);
				}
				break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the back button gets this listener, so only its id is matched.
            case R.id.title_left_btn:
                finish();
                break;
        }
    }

    @Override
	protected void onResume() {
		// The redraw comes before super.onResume, so the bar matches the stored status each time
		// the screen returns.
		NetworkStatusManager.getInstance().setNetworkStatusWidget(
				NetworkStatusManager.getInstance().getNetworkStatus(),
				networkBreakView, networkStatusView);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in onCreate before the base class tears down.
        application.unregisterMessageHandler(this);
        application.removeActivity(this);
        super.onDestroy();
    }
}
