/*
 * Feedback form: the user types up to 500 characters, tracked by a counter, and submits from the
 * title bar. On submit, the text is wrapped with the current user's name and group and with device
 * details. It is then URL-encoded into a JSON object and posted in a background thread, and
 * FeedbackResponseHandler receives the reply. The hint area is made visible when the post starts.
 * While registered with the application, the screen also keeps the network-break banner in step
 * with server status messages.
 */
package com.jd.im.seller.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.im.seller.R;
import com.jd.im.seller.MessageHandler;
import com.jd.im.seller.SessionManager;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.message.ServerMessage;
import com.jd.im.seller.utils.AppVersionUtil;
import com.jd.im.seller.utils.ChatTextUtils;
import com.jd.im.seller.utils.DeviceInfo;
import com.jd.im.seller.utils.HttpUtils;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.NetworkStatusManager;
import com.jd.im.seller.utils.SettingsStore;
import com.jd.im.seller.utils.ToastRunnable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FeedbackActivity extends BaseActivity implements TextWatcher, View.OnClickListener, MessageHandler {
	public static final String TAG = FeedbackActivity.class.getSimpleName();
	
	private Button titleRightButton;
	private TextView countText;
	private CharSequence previousText = "";
	private int selectionStart;
	private int selectionEnd;
	EditText feedbackInput;
	private Button titleLeftButton;
	private TextView titleText;
	LinearLayout hintArea;
	private View networkBreakView;
	private TextView networkStatusText;
	int state = 1;
	Handler handler = new FeedbackHideHintHandler(this);

	@Override
	public void afterTextChanged(Editable s) {
		selectionStart = feedbackInput.getSelectionStart();
		selectionEnd = feedbackInput.getSelectionEnd();
		
		int displayLength = ChatTextUtils.displayLength(previousText);
		int maxCount = 500;

		if (displayLength > maxCount) {
			s.delete(selectionStart - 1, selectionEnd);
			int tempSelection = selectionStart;
			feedbackInput.setText(s);
			feedbackInput.setSelection(tempSelection);
			displayLength = ChatTextUtils.displayLength(s.toString());
		}
		
		updateCountText(displayLength);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		previousText = s;
	}

	private void updateCountText(final int displayLength) {
		// Draws the count in red followed by a gray /500.
		countText.setText(Html.fromHtml(String.format("<font color=\"red\">%d</font><font color=\"#999\">/%d</font>", displayLength, 500)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_right_btn:
			/**
			 * 提交反馈内容
			 */
			String feedbackContent = feedbackInput.getText().toString().trim();
			
			// Submission measures String.length() after trimming whitespace, not displayLength;
			// over 500 shows a toast and sends nothing.
			if (!TextUtils.isEmpty(feedbackContent.trim())) {
				int length = feedbackContent.length();
				
				if (length > 500) {
					Toast.makeText(this, "反馈内容最多为"+500+"字，请重新填写！", Toast.LENGTH_LONG).show();
					return;
				}
				
				// The hint area is shown before the post starts.
				hintArea.setVisibility(View.VISIBLE);
				submitFeedback(feedbackContent);
			} else {
				Toast.makeText(this, "反馈信息不完整，请重新填写！", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * 将提交内容参数构造成字符串信息
	 * @param content
	 */
	private void submitFeedback(String content) {
		ArrayList nameValues = new ArrayList();
		nameValues.add(new BasicNameValuePair("token", "YOUR_FEEDBACK_TOKEN"));
		SettingsStore settings = new SettingsStore(this, ChatConfig.userKey);
		JSONObject params = new JSONObject();

		try {
			String name = settings.getName();
			params.put("advicePin", URLEncoder.encode(name, "utf-8"));
			StringBuilder adviceClient = new StringBuilder();
			com.jd.im.seller.entity.UserEntity user = SessionManager.getInstance().getCurrentUser();
			
			// When the session user has no group, the database's current user is used instead;
			// that one may be null, which the check below covers.
			if(user.group == null){
				user = SellerDbHelper.getInstance().getCurrentUser();
			}
			
			adviceClient.append(content).append("\r\n").append("<").append("\n");
			if (user != null) {
				if(user.name != null){
					adviceClient.append("客服名称:").append(user.name).append("\n");
				}
				if(user.getGroup() != null){
					adviceClient.append("店铺名称:").append(user.getGroup()).append("\n");
				}
			}
			adviceClient.append("手机号码:").append(DeviceInfo.getPhoneNumber(this)).append("\n");
			adviceClient.append("软件版本号:").append(AppVersionUtil.getVersionName(this)).append("\n");
			adviceClient.append("手机型号:").append(DeviceInfo.getModel()).append("\n");
			adviceClient.append("SDK版本号:").append(DeviceInfo.getSdkVersion()).append("\n");
			adviceClient.append("系统版本号:").append(DeviceInfo.getSystemVersion()).append("\n");
			adviceClient.append(">");
			Logger.debug(TAG, "params: " + adviceClient.toString());
			params.put("adviceContent", URLEncoder.encode(adviceClient.toString(), "utf-8"));
			params.put("adviceContentText", "来自手机移动端的意见反馈");
			params.put("from", "21");
			Logger.debug(TAG, "Feedback: " + params.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		nameValues.add(new BasicNameValuePair("adviceClient", params.toString()));
		Logger.debug(TAG, "请求服务器的相关参数"+ nameValues);
		if(ChatConfig.debugMode){
		}
		HttpUtils.postInThread("http://support.chat.example/client_advice/clientAdvice.action", nameValues, new FeedbackResponseHandler(this));
	}
	
	/**
	 * Called from the background worker, which has no Looper: the Toast is shown on the UI thread,
	 * so the shared worker is not held.
	 */
	final void showToast(final String msg){
		runOnUiThread(new ToastRunnable(this, msg));
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity and unregisterMessageHandler in onDestroy.
		application.addActivity(FeedbackActivity.this);
		application.registerMessageHandler(this);
		setContentView(R.layout.feedback_layout);
		titleRightButton = (Button) findViewById(R.id.title_right_btn);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setBackgroundResource(R.drawable.titlebar_btn_no_icon_seletor);
		titleRightButton.setText("提交");
		titleRightButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("意见反馈");

		// 监听左侧返回按钮点击事件
		titleLeftButton = (Button) findViewById(R.id.title_left_btn);
		titleLeftButton.setOnClickListener(this);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleLeftButton.setBackgroundResource(R.drawable.titlebar_btn_back_seletor);
		titleLeftButton.setText("");
		feedbackInput = (EditText) findViewById(R.id.et_feedback);
		feedbackInput.addTextChangedListener(this);
		countText = (TextView) findViewById(R.id.tv_count_hint);
		// Starts the counter at 0/500.
		updateCountText(0);
		networkBreakView = findViewById(R.id.tab_network_break_setting);
		networkStatusText = (TextView) findViewById(R.id.tv_network_statu);
		hintArea = (LinearLayout) findViewById(R.id.ll_feedback_hint_area);
	}

	@Override
	protected void onDestroy() {
		application.unregisterMessageHandler(this);
		application.removeActivity(FeedbackActivity.this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Redraws the banner from the stored status when the screen returns.
		NetworkStatusManager.getInstance().setNetworkStatusWidget(NetworkStatusManager.getInstance().getNetworkStatus(),
				networkBreakView, networkStatusText);
		super.onResume();
	}

	@Override
	public void onHandlerMessageInThread(BaseMessage message, int messageType) {
		super.onHandlerMessageInThread(message, messageType);
		
		switch (messageType) {
		// Type 19 stores the server code as the network status and sets the banner from it.
		case 19:
			com.jd.im.seller.message.ServerMessage sm = (ServerMessage) message;
			if (sm != null) {
				NetworkStatusManager.getInstance().setNetworkStatus(sm.code.intValue());
				NetworkStatusManager.getInstance().setNetworkStatusWidget(sm.code.intValue(), networkBreakView, networkStatusText);
			}
			break;

		// Type 26 hides the banner and resets the stored status only when isSent is true.
		case 26:
			com.jd.im.seller.message.ReadNoticeMessage readNotice = (com.jd.im.seller.message.ReadNoticeMessage) message;
			
			if (readNotice.isSent) {
				networkBreakView.setVisibility(View.GONE);
				NetworkStatusManager.getInstance().reset();
			}
			
			break;
		// Type 4097 only redraws the banner from the stored status.
		case 4097:
			NetworkStatusManager.getInstance().setNetworkStatusWidget(NetworkStatusManager.getInstance().getNetworkStatus(), networkBreakView, networkStatusText);
			break;
		}
		
	}
}
