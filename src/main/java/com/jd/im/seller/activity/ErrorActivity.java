/*
 * Crash screen: it shows the error text passed as Intent.EXTRA_TEXT and lets the user add a
 * description under a character limit read from resources. OK posts the description together with
 * the error text to the feedback service and then quits the application; Cancel and Back quit
 * without sending. The text watcher trims input past the limit and keeps a remaining-characters
 * hint current.
 */
package com.jd.im.seller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.R;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.utils.ChatTextUtils;
import com.jd.im.seller.utils.HttpUtils;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.SettingsStore;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ErrorActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
	private TextView countHintText;
	private EditText feedbackEdit;
	private TextView descriptionText;
	private Button okButton;
	private Button cancelButton;
	private CharSequence previousText = "";
	private String errorMessage;
	private int selectionStart;
	private int selectionEnd;
	private final String TAG = ErrorActivity.class.getSimpleName();
	/**
	 * Static and set from resources in onCreate; updateCountHint and afterTextChanged need both
	 * set first.
	 */
	private static int maxCharCount;
	private static String hintFormat;

	/**
	 * Sends the typed description and the crash text to the feedback service, in the form that
	 * FeedbackActivity posts. The reply is dropped, as the application quits right after.
	 */
	private void confirmFeedback() {
		ArrayList nameValues = new ArrayList();
		nameValues.add(new BasicNameValuePair("token", "YOUR_FEEDBACK_TOKEN"));
		JSONObject params = new JSONObject();
		try {
			params.put("advicePin", URLEncoder.encode(new SettingsStore(this, ChatConfig.userKey).getName(), "utf-8"));
			// The typed text and the error text are joined with CRLF and URL-encoded as one JSON
			// value.
			params.put("adviceContent", URLEncoder.encode(feedbackEdit.getText().toString() + "\r\n" + errorMessage, "utf-8"));
			params.put("adviceContentText", "来自手机移动端的意见反馈");
			params.put("from", "21");
		} catch (Exception e) {
			e.printStackTrace();
		}
		nameValues.add(new BasicNameValuePair("adviceClient", params.toString()));
		HttpUtils.postInThread("http://support.chat.example/client_advice/clientAdvice.action", nameValues, null);
	}

	/**
	 * Formats the hint with the number of characters still allowed.
	 */
	private void updateCountHint(int textLength) {
		countHintText.setText(String.format(hintFormat, new Object[] { Integer.valueOf(textLength) }));
	}

	private void exitApp() {
		// Reset before quitting so quit runs with the flag cleared.
		BaseApplication.clearingActivities = false;
		Logger.debug(TAG, "exit(), application.quit(true) ");
		application.quit(true);
		finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
		selectionStart = feedbackEdit.getSelectionStart();
		selectionEnd = feedbackEdit.getSelectionEnd();
		int textLength = ChatTextUtils.displayLength(previousText);

		if (textLength >= maxCharCount) {
			s.delete(selectionStart - 1, selectionEnd);
			int tempSelection = selectionStart;
			feedbackEdit.setText(s);
			feedbackEdit.setSelection(tempSelection);
			textLength = ChatTextUtils.displayLength(s.toString());
		}

		updateCountHint(maxCharCount - textLength);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Captured here so afterTextChanged can test the length from before the edit.
		previousText = s;
	}

	@Override
	public void onBackPressed() {
		Logger.debug(TAG, "ErrorActivity->onBackPressed()");
		BaseApplication.clearingActivities = false;
		Logger.debug(TAG, "application.quit(true) ");
		application.quit(true);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Feedback is queued before quitting; the post runs in a background thread, and its
			// reply is ignored.
			confirmFeedback();
			exitApp();
			break;
		case R.id.btn_cancel:
			exitApp();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_activity);
		application = BaseApplication.getInstance();
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
		feedbackEdit.addTextChangedListener(this);
		// Read before the updateCountHint call below, which formats with it; max_char_number must
		// parse as an integer or Integer.valueOf throws.
		hintFormat = this.getString(R.string.char_hint_format);
		countHintText = (TextView) findViewById(R.id.count_hint);
		maxCharCount = Integer.valueOf(this.getString(R.string.max_char_number));
		updateCountHint(maxCharCount);
		((TextView) findViewById(R.id.title_text)).setText(R.string.app_error_title);
		errorMessage = this.getIntent().getStringExtra(Intent.EXTRA_TEXT);
		descriptionText = (TextView) findViewById(R.id.text_error_description);
		descriptionText.setMovementMethod(ScrollingMovementMethod.getInstance());
		descriptionText.setText(errorMessage);
		// The error text is also logged at error level.
		Logger.error(TAG, (new StringBuilder("uncaughtException: ")).append(errorMessage).toString());
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
