/*
 * Edits the text of one quick reply and writes it back through SellerDbHelper. onCreate reads the
 * QUICK_REPLY_MSG extra into replyId before initViews, which preloads the stored content when
 * editing, wires the text watcher and editor-action listener, focuses the field and schedules a
 * task one second later. A remaining-character counter out of 300 is recomputed by updateCharCount
 * from countChars. Confirming an empty field saves nothing and keeps the screen open; otherwise
 * the row is updated or inserted and the screen closes with RESULT_OK.
 */
package com.jd.im.seller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.MessageHandler;
import com.jd.im.seller.R;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.QuickReplyMsgEntity;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.message.ReadNoticeMessage;
import com.jd.im.seller.message.ServerMessage;
import com.jd.im.seller.utils.KeyboardUtils;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.NetworkStatusManager;

import java.util.Timer;

/**
 * Add/edit screen for one quick reply. A replyId of -1 means add; any other value edits that row.
 * Saving sets ChatConfig.quickRepliesChanged so QuickReplyActivity reloads when it resumes.
 */
public class QuickReplyNewActivity extends BaseActivity implements View.OnClickListener,MessageHandler{
	
	private static final String TAG = QuickReplyNewActivity.class.getName();
	private Button backButton;
	private Button confirmButton;
	private TextView titleView;
	/**
	 * Stays -1L until onCreate reads the extra; initViews reads it, so the extra must be read
	 * first.
	 */
	private Long replyId=-1L;
	/**
	 * Built with this activity when the activity object is created; attached to contentEdit in
	 * initViews.
	 */
	TextWatcher textWatcher=new QuickReplyTextWatcher(this);
	EditText contentEdit;

	private TextView charCountView;

	private View networkBreakView;
	private TextView networkStatusView;
	
	
	/**
	 * Each character adds one in either branch, so the result equals input.length(); for "ab你" it
	 * returns 3. Math.round of a whole-number double returns it unchanged.
	 */
	long countChars(CharSequence input){
        double result = 0;
        for(int i=0;i<input.length();i++){
            char a = input.charAt(i);
            if((a>0) && (a < 127)){
                result++;
            }else{
                result++;
            }
        }
        return Math.round(result);
    }
	
	final void updateCharCount(){
        // Shows remaining characters out of 300; 12 characters give "288/300", and text longer
        // than 300 gives a negative count such as "-10/300" for 310.
        charCountView.setText(String.valueOf(300L-getCurrentCount())+"/"+300);
    }
	private long getCurrentCount(){
		return countChars(contentEdit.getText().toString());
    } 
	
	
	public void initViews(){
		backButton = (Button) findViewById(R.id.title_left_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.titlebar_btn_back_seletor);
		backButton.setText("");
		backButton.setOnClickListener(this);
		
		titleView =(TextView) findViewById(R.id.title_text);
		titleView.setText("快捷回复");
		
		contentEdit=(EditText)findViewById(R.id.et_quick_reply_content);
		// In edit mode the stored row is loaded; if no row is found the field stays empty.
		if(replyId != -1L){
			QuickReplyMsgEntity reply=SellerDbHelper.getInstance().getQuickReplyMsg(String.valueOf(replyId));
			if(reply != null){
				contentEdit.setText(reply.content);
			}
		}
		contentEdit.setOnEditorActionListener(new QuickReplyEditorActionListener(this));
		contentEdit.addTextChangedListener(textWatcher); 
		// Moves the cursor to the end of any preloaded text, so it must follow setText.
		contentEdit.setSelection(contentEdit.length());
		contentEdit.setFocusable(true);
		contentEdit.setFocusableInTouchMode(true);
		contentEdit.requestFocus();
		// Runs QuickReplyShowKeyboardTask once after 1000 ms on the Timer's own thread.
		new Timer().schedule(new QuickReplyShowKeyboardTask(this), 1000);
		
		charCountView = (TextView) findViewById(R.id.tv_quick_reply_char_count);
		// Must follow the charCountView lookup; the preloaded text is already in place, so the
		// first count reflects it.
		this.updateCharCount();
		
		confirmButton = (Button) findViewById(R.id.title_right_btn);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setBackgroundResource(R.drawable.titlebar_btn_no_icon_seletor);
		confirmButton.setText("确定");
		confirmButton.setOnClickListener(this);
		
		networkBreakView = findViewById(R.id.tab_network_break_setting);
		networkStatusView = (TextView) findViewById(R.id.tv_network_statu);
	}
	
	@Override
	public void onHandlerMessageInThread(BaseMessage m, int what) {
		super.onHandlerMessageInThread(m, what);
		switch(what){
			case 19:
				if(m!=null){
					ServerMessage sm = (ServerMessage)m;
					NetworkStatusManager.getInstance().setNetworkStatus(sm.code);
					NetworkStatusManager.getInstance().setNetworkStatusWidget(sm.code, this.networkBreakView, this.networkStatusView);
				}
				break;
			case 26:
				ReadNoticeMessage readNoticeMsg=(ReadNoticeMessage)m;
				if(readNoticeMsg.isSent){
					this.networkBreakView.setVisibility(View.GONE);
					NetworkStatusManager.getInstance().reset();
				}
				break;
			case 4097:
				NetworkStatusManager.getInstance().setNetworkStatusWidget(NetworkStatusManager.getInstance().getNetworkStatus(), 
						this.networkBreakView, this.networkStatusView);
				break;
		}
	}

	public void loadData(){}
	
	public void onClick(View v) {
		Logger.info(TAG,"onClick --->");
		switch (v.getId()) {
			case R.id.title_left_btn:
				KeyboardUtils.hideKeyboard(this, v);
				finish();
				break;
			case R.id.title_right_btn:
				KeyboardUtils.hideKeyboard(this, v);
				String replyContent=contentEdit.getText().toString();
				// An empty field clears the flag and leaves the screen open without saving.
				if(replyContent.equals(null) || replyContent.length()==0){
					ChatConfig.quickRepliesChanged=false;
					break;
				}
				// A replyId other than -1 updates that row, otherwise a new row is inserted; a -1
				// return only shows a toast, and the flag is still set and the screen still
				// closes.
				if(-1!=replyId){
					long rawId= SellerDbHelper.getInstance().updateQuickReplyMsg(replyId, replyContent);
					if(-1==rawId){
						Toast.makeText(this, "编辑快捷回复失败,请稍候再试...", Toast.LENGTH_SHORT).show();
					}
				}else{
					long id=SellerDbHelper.getInstance().addQuickReplyMsg(replyContent);
					if(-1==id){
						Toast.makeText(this, "添加快捷回复失败,请稍候再试...", Toast.LENGTH_SHORT).show();
					}
				}
				ChatConfig.quickRepliesChanged=true;
				// Tells ChatActivity to rebuild its quick reply popup.
				setResult(RESULT_OK, new Intent().putExtra("name", "0x001"));
				finish();
				break;
			default:
				break;
			}
		
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_reply_new_activity);
		// Read before initViews, which decides between add and edit from replyId.
		replyId=getIntent().getLongExtra("QUICK_REPLY_MSG", -1L);
		application = BaseApplication.getInstance();
		application.addActivity(this);
		application.registerMessageHandler(this);
		initViews();
		loadData();
	}

	@Override
	protected void onDestroy() {
		application.unregisterMessageHandler(this);
		application.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Brings the banner up to date with the stored status whenever this screen returns to the
		// front.
		NetworkStatusManager.getInstance().setNetworkStatusWidget(NetworkStatusManager.getInstance().getNetworkStatus(), 
				this.networkBreakView, this.networkStatusView);
		super.onResume();
	}
}
