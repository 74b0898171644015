/*
 * Runs a chat screen with one customer or colleague, passed in as a serialized UserEntity under
 * the "user" extra. onCreate loads that contact, writes its online state to stored messages, reads
 * order info and marks in-progress messages failed, then builds the views and quick reply popup;
 * every onResume reloads the history from SellerDbHelper into a fresh ChatMessageAdapter. Outgoing
 * text and image messages are built as SendWebMessage, saved, and then either passed to the
 * application service or a FileUploadTask, or marked status 2 when there is no network. Incoming
 * events arrive through onHandlerMessageInThread keyed by an integer type, and they share the
 * messages list, customer, sessionId and the panel flag with the click handlers.
 */
package com.jd.im.seller.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.MessageHandler;
import com.jd.im.seller.R;
import com.jd.im.seller.SessionManager;
import com.jd.im.seller.adapter.ChatMessageAdapter;
import com.jd.im.seller.adapter.SmileyAdapter;
import com.jd.im.seller.audio.AudioButton;
import com.jd.im.seller.audio.AudioRecorder;
import com.jd.im.seller.audio.AudioPlayer;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.QuickReplyMsgEntity;
import com.jd.im.seller.entity.UserEntity;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.message.MessageBody;
import com.jd.im.seller.message.PresenceWaiterMessage;
import com.jd.im.seller.message.ReadNoticeMessage;
import com.jd.im.seller.message.SendWebMessage;
import com.jd.im.seller.message.ServerMessage;
import com.jd.im.seller.message.SessionMessage;
import com.jd.im.seller.message.StatusMessage;
import com.jd.im.seller.server.FileUploadTask;
import com.jd.im.seller.utils.CacheDirUtils;
import com.jd.im.seller.utils.ChatTextUtils;
import com.jd.im.seller.utils.DateUtils;
import com.jd.im.seller.utils.DisplayUtils;
import com.jd.im.seller.utils.ImageFileUtils;
import com.jd.im.seller.utils.ImageLoader;
import com.jd.im.seller.utils.KeyboardUtils;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.NetworkStatusManager;
import com.jd.im.seller.utils.SettingsStore;
import com.jd.im.seller.utils.SmileyParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatActivity extends BaseActivity implements View.OnClickListener,MessageHandler {
	
	final static String TAG = ChatActivity.class.getSimpleName();

	private TextView titleText;

	private ImageView titleRightButton;
	
	private View titleLeftButton;
	
	private View hiddenLeftButton;
	
	private Button sendButton;

	private ImageView smileyImage;
	
	private ImageView picButton;
	
	private ImageView fileButton;
	
	private ImageView audioButton;
	
	private ImageButton toolToggleButton;
	
	private ImageButton quickReplyButton;

	/**
	 * Copied from customer.sid in onCreate; incoming events are matched against it so that only
	 * this conversation's messages are shown, and every outgoing message carries it.
	 */
	public String sessionId;
	
	EditText messageEdit;

	private View bottomBar;
	private View titleBar;
	ListView chatList;
	ChatMessageAdapter chatAdapter;
	/**
	 * Raw list that is replaced on each reload from the database, in initData and in events 22 and
	 * 23; event 18 walks it as SendWebMessage items.
	 */
	private List messages;
	/**
	 * Read from the intent in onCreate; presence 0 is shown as offline and any other value as
	 * online, and isWaiter turns off the order and transfer buttons.
	 */
	private UserEntity customer;

	private TextView onlineStatusText;
	
	//快捷回复弹出框对象
	PopupWindow quickReplyPopup;
	//快捷回复弹出框List
	ListView quickReplyList;
	//快捷回复List填充数据 
	List<QuickReplyMsgEntity> quickReplies;
	//快捷回复列表数据Map集合
	private List quickReplyData;
	//快捷回复子条目内容加工
	private SimpleAdapter quickReplyAdapter;
	//快捷回复弹出框添加按钮
	private ImageButton addQuickReplyButton;
	//弹窗布局
	private View quickReplyView;
	//装载弹窗视图
	private LayoutInflater inflater;
	
	SmileyAdapter smileyAdapter;
	
	SmileyParser smileyParser;
	
	private GridView smileyGrid;
	
	/**
	 * Tracks the smiley and tool panels together, since they are always opened and closed as a
	 * pair; the back key and both toggle buttons read it.
	 */
	private boolean toolPanelVisible = false;
	private View smileyPanel;
	
	private LinearLayout toolPanel;
	
	//声音输入布局
	RelativeLayout audioRecordLayout;
	TextView audioRecordText;
	ImageView audioRecordMiddleIcon;
	ImageView audioRecordVolumeIcon;
	private AudioButton audioInputButton;
	
	/** 网络中断时的界面控件*/
	private View networkBreakView;
	private TextView networkStatusText;
	
	private String orderImageUrl;
	private String orderSummary;
	private String orderPrice;
	private String orderPriceImageUrl;
	
	private RelativeLayout orderItemLayout;
	private ImageView orderImage;
	private TextView orderSummaryText;
	private TextView orderPriceText;
	private ImageView orderPriceImage;
	private ImageLoader imageLoader;
	
	/**
	 * Gets message 1, delayed 200 ms, after a send that moved the bottom bar; onDestroy removes
	 * any pending one.
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new ChatHeightAdjustHandler(this);
    
    /**
     * 显示工具栏
     */
    private void openToolPanel() {
    	// Both panels open together and the flag is set so that the next toggle press or back
    	// press closes them.
    	showSmileyPanel();
    	showToolPanel();
    	toolPanelVisible = true;
    }
	
	/**
	 * 显示输入框和发送按钮
	 */
	private void showTextInput(){
		messageEdit.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 取消工具栏
	 */
	final void closeToolPanel() {
		hideSmileyPanel();
		hideToolPanel();
		toolPanelVisible = false;
	}
	
	 /**
     * 显示常用语气泡列表
     */
    @SuppressWarnings("deprecation")
	private void showQuickReplyPopup(View v) {
    	// Kept so onActivityResult can show the rebuilt popup at the same anchor after a quick
    	// reply edit.
    	popupAnchor = v;
    	quickReplyPopup.setFocusable(true);
    	quickReplyPopup.setOutsideTouchable(true);
    	quickReplyPopup.setBackgroundDrawable(this.getResources()
    			.getDrawable(R.drawable.more_activity_item_selector_no_corners));
    	// Shown at the window's bottom-left, raised by the bottom bar's height so it sits above
    	// the input bar; the item listener is attached on each show because initQuickReplyPopup
    	// creates a new list view every time.
    	quickReplyPopup.showAtLocation(bottomBar, Gravity.BOTTOM|Gravity.LEFT, 0,bottomBar.getHeight());
    	quickReplyList.setOnItemClickListener(new ChatQuickReplyItemClickListener(this));
    }
	
	/** 快捷回复按钮弹出气泡锚定值 */
	private View popupAnchor;
	
	/**
     * 初始化界面控件
     */
    public void initViews() {
    	// Needs customer and the order fields, which onCreate sets before calling this.
    	titleRightButton = (ImageView) findViewById(R.id.title_right_btn);
		titleRightButton.setImageResource(R.drawable.titlebar_btn_order_seletor);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setEnabled(true);
		titleRightButton.setOnClickListener(this);
		
		transferButton = findViewById(R.id.title_transfer_btn);
		transferButton.setVisibility(View.VISIBLE);
		transferButton.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(customer.getName());
		
		// Stores the customer's pin as the current chat target.
		SettingsStore sStore = new SettingsStore(ChatActivity.this,ChatConfig.userKey);
		sStore.setTo(customer.getPin());
		
		onlineStatusText = (TextView) findViewById(R.id.summary_title_text);
		
		onlineStatusText.setVisibility(View.VISIBLE);
		// Any presence other than 0 counts as online, so 1 and 2 both show "[在线]".
		if (customer == null || customer.presence == 0) {
			onlineStatusText.setText("[离线]");
		}else {
			onlineStatusText.setText("[在线]");
		}
		
		titleLeftButton = findViewById(R.id.title_left_btn);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleLeftButton.setEnabled(true);
		titleLeftButton.setOnClickListener(this);
		
		hiddenLeftButton = findViewById(R.id.title_left_btn2);
		hiddenLeftButton.setVisibility(View.INVISIBLE);
		
		//订单item
		orderItemLayout = (RelativeLayout) findViewById(R.id.ll_chat_activity_order_item);
		orderImage = (ImageView) findViewById(R.id.order_production_image);
		orderSummaryText = (TextView) findViewById(R.id.order_production_summary);
		orderSummaryText.setText(orderSummary);
		imageLoader = new ImageLoader();
		imageLoader.loadImage(orderImageUrl, orderImage);
		// Price text wins over the price image; the HTML entity is swapped for the yen sign, so
		// "&yen;99.00" becomes "¥99.00". When both values are empty, neither price view is
		// touched.
		if(null!=orderPrice&&!"".equals(orderPrice)){
			orderPriceText = (TextView) findViewById(R.id.tv_order_production_price);
			if(null!=orderPrice){
				orderPriceText.setText(orderPrice.replaceAll("&yen;", "¥"));
			}else{
				orderPriceText.setText("未知价格");
			}
			orderPriceText.setVisibility(View.VISIBLE);
		}else if(null!=orderPriceImageUrl&&!"".equals(orderPriceImageUrl)){
			orderPriceImage = (ImageView) findViewById(R.id.order_production_price);
			imageLoader.loadImage(orderPriceImageUrl, orderPriceImage);
			orderPriceImage.setVisibility(View.VISIBLE);	
		}
		// The order strip is shown only when onCreate found chat info for this session.
		if(null!=customer.chatInfo){
			orderItemLayout.setVisibility(View.VISIBLE);
		}else{
			orderItemLayout.setVisibility(View.GONE);
		}
		//聊天界面
		chatList = (ListView) findViewById(R.id.lv_chat_item);
		smileyImage = (ImageView) findViewById(R.id.iv_chat_activity_smiley);
		smileyImage.setOnClickListener(this);
		
		picButton = (ImageView) findViewById(R.id.iv_chat_activity_sendpic);
		picButton.setOnClickListener(this);
		
		fileButton = (ImageView) findViewById(R.id.iv_chat_activity_sendfile);
		fileButton.setOnClickListener(this);
		
		audioButton = (ImageView) findViewById(R.id.iv_chat_activity_sendaudio);
		audioButton.setOnClickListener(this);
		
		//声音发送布局
		audioRecordLayout = (RelativeLayout) findViewById(R.id.jd_dongdong_sdk_audio_record_rl);
		audioRecordText = (TextView) findViewById(R.id.jd_dongdong_sdk_audio_record_tv);
		audioRecordMiddleIcon = (ImageView) findViewById(R.id.jd_dongdong_sdk_audio_record_middle_iv);
		audioRecordVolumeIcon = (ImageView) findViewById(R.id.jd_dongdong_sdk_audio_record_mv_iv);
		
		/** 初始化语音发送按钮*/
		audioInputButton = (AudioButton) findViewById(R.id.jd_dongdong_sdk_bottom_bar_audio_btn);
		
		/** 语音录制时触发的事件监听对象*/
		audioInputButton.setOnAudioButtonTouchedListener(new ChatVoiceRecordListener(this));
		
		toolToggleButton = (ImageButton) findViewById(R.id.btn_bottom_left_multy_button_content_1);
		quickReplyButton = (ImageButton) findViewById(R.id.btn_bottom_left_multy_button_content_2);
		
		toolToggleButton.setBackgroundResource(R.drawable.smiley_btn_seletor);
		
		quickReplyButton.setBackgroundResource(R.drawable.quick_reply_btn_seletor);
		
		toolToggleButton.setOnClickListener(this);
		
		quickReplyButton.setOnClickListener(this);
		
		messageEdit = (EditText) findViewById(R.id.et_chat_editmessage);

		/** 获取焦点，弹出键盘时的回调监听器*/
		messageEdit.setOnFocusChangeListener(new ChatInputFocusListener(this));
		
		/** 点击聊天输入框时的回调监听器*/
		messageEdit.setOnClickListener(new ChatEditClickListener(this));
		
		bottomBar = findViewById(R.id.ll_chat_activity_bottom_bar);
		
		titleBar = findViewById(R.id.ll_chat_activity_title_bar);
		
		sendButton = (Button) findViewById(R.id.bottom_right_btn);
		sendButton.setText(R.string.send);
		sendButton.setEnabled(true);
		sendButton.setOnClickListener(this);
		
		toolPanel = (LinearLayout) findViewById(R.id.layout_ll_chat_tool_panel);
		
		
		smileyPanel = findViewById(R.id.layout_ll_chat_smiley);
		smileyPanel.setVisibility(View.GONE);
		
		smileyGrid = (GridView) findViewById(R.id.gv_smiley);
		
		// Both views are handed to NetworkStatusManager, which shows or hides the banner from the
		// stored status.
		networkBreakView = findViewById(R.id.tab_network_break_setting);
		networkStatusText = (TextView) findViewById(R.id.tv_network_statu);
    	
    }
	
	private View transferButton;
	
	/**
	 * 初始化快捷回复弹出框
	 */
	private void initQuickReplyPopup() {
		
		inflater = getLayoutInflater();
		
        quickReplyView = inflater.inflate(R.layout.chat_activity_quick_reply_popmenu, null);
        
        addQuickReplyButton = (ImageButton)quickReplyView.findViewById(R.id.bt_add_quickreply_popmenu_item);
    	
    	addQuickReplyButton.setOnClickListener(new ChatQuickReplyClickListener(this));
    	
    	quickReplyList = (ListView) quickReplyView.findViewById(R.id.lv_quick_reply_popmenu_list);
    	
    	quickReplyData = new ArrayList();
    	
    	quickReplies = SellerDbHelper.getInstance().getQuickReplyMsgs();
    	// Each entry becomes a one-key map whose "MSG_NAME" value the SimpleAdapter binds to the
    	// item's text view.
    	for(Iterator iterator = quickReplies.iterator(); iterator.hasNext();){
			
    		Map map = new HashMap();
			
			QuickReplyMsgEntity quickMsgEntity = (QuickReplyMsgEntity) iterator.next();
			
				String	content = quickMsgEntity.content;
				
				map.put("MSG_NAME",content);
				
				quickReplyData.add(map); 
			}
    	
    	quickReplyAdapter = new SimpleAdapter(ChatActivity.this, quickReplyData,
				R.layout.chat_activity_quick_reply_popmenu_item,
				new String[] { "MSG_NAME" },
				new int[] { R.id.tv_quick_reply_popmenu_item_msg });
    	
    	quickReplyList.setAdapter(quickReplyAdapter);
        
        Display d = getWindowManager().getDefaultDisplay();
        
        Point p = new Point();
        
        DisplayUtils.getDisplaySize(d, p);
        
        int titleBarHeight = titleBar.getHeight();
        
        int bottomBarHeight = bottomBar.getHeight();
        
        // The height leaves room for both bars plus 50 px; on a 1920 px tall display with a 120 px
        // bottom bar and a 96 px title bar it is 1920 - 120 - 96 - 50 = 1654.
        int popupHeight = p.y - bottomBarHeight - titleBarHeight - 50;
        
        quickReplyPopup = new PopupWindow(quickReplyView, p.x, popupHeight);
	}
	
	/**
	 * 释放回复弹出框对象引用
	 */
	final void releaseQuickReplyPopup() {
		// Only drops references and does not dismiss; after it runs, initQuickReplyPopup must run
		// again before showQuickReplyPopup can use the popup.
		quickReplyPopup = null;
		inflater = null;
		quickReplyView = null;
		addQuickReplyButton = null;
		quickReplyList = null;
		quickReplies = null;
    	quickReplyData = null; 
    	quickReplyAdapter = null;
	}
	
	/**
	 * 关闭快捷回复弹出框
	 */
	final void dismissQuickReplyPopup() {
		// Needed because several click branches call this every time, even after the popup was
		// already released.
		if (quickReplyPopup != null) {
			quickReplyPopup.dismiss();
		}
		releaseQuickReplyPopup();
	}
	
	/**
	 * 显示表情面板
	 */
	private void showSmileyPanel() {
		if (smileyPanel!=null) {
			smileyPanel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏表情面板
	 */
	private void hideSmileyPanel() {
		if (smileyPanel!=null) {
			smileyPanel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示工具栏面板
	 */
	private void showToolPanel() {
		if (toolPanel!=null) {
			toolPanel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏工具栏面板
	 */
	private void hideToolPanel() {
		if (toolPanel!=null) {
			toolPanel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化表情部分界面
	 */
	private void initSmileyGrid() {
		// Depends on SmileyParser.init having run in onCreate, which sets smileyParser.
		smileyAdapter = new SmileyAdapter(this, smileyParser.getSmileys());
		smileyGrid.setAdapter(smileyAdapter);
		smileyGrid.setOnItemClickListener(new ChatEmojiItemClickListener(this));
	}
    
    @Override
	public void onHandlerMessageInThread(BaseMessage msg, int what) {
		super.onHandlerMessageInThread(msg, what);
		if (msg != null) {
			switch (what) {
			// Messages from other sessions are skipped here, so the list only grows with this
			// conversation.
			case 18:
				Logger.info(TAG, "BaseMessage.SEND_WEB_TYPE:");
				SendWebMessage sendWebMsg = (SendWebMessage)msg;
				Logger.info(TAG, "msg: "+msg.toString());
				if (sendWebMsg!=null) {
					if (sendWebMsg.sessionId != null && sendWebMsg.sessionId.equals(sessionId)) {
						// The customer wrote, so every message in the list is marked with send
						// state 1 and the customer shows online.
						for(Iterator<SendWebMessage> iterator = messages.iterator();iterator.hasNext();){
							SendWebMessage sMessage = iterator.next();
							sMessage.sendState = 1;
						}
						chatAdapter.addMessage(sendWebMsg);
						// Scrolls to the last row so the new message is in view.
						chatList.setSelection(chatAdapter.getCount()-1);
						onlineStatusText.setText("[在线]");
						customer.presence = 1;
					}
				}
				break;
			case 19:
				ServerMessage serverMessage = (ServerMessage) msg;
				
				// The server code is stored as the current network status and then used to show or
				// hide the banner; the server text is also toasted.
				NetworkStatusManager.getInstance().setNetworkStatus(serverMessage.code);
				NetworkStatusManager.getInstance().setNetworkStatusWidget(
						serverMessage.code, networkBreakView, networkStatusText);
				Toast.makeText(this, serverMessage.msgText, Toast.LENGTH_SHORT).show();
				break;
			case 25:
				Logger.info(TAG, "BaseMessage.SEND_WEB_TYPE:");
				StatusMessage statusMessage = (StatusMessage) msg;
				// Rows are matched by the timestamp that saveMessage returned when the message was
				// stored.
				chatAdapter.updateState(statusMessage.timestamp, statusMessage.level);
				break;
			case 22:
				SessionMessage sessionMessage = (SessionMessage) msg;
				// Applies only to non-waiter contacts whose session matches; isAutoReply sets
				// presence to 1 or 0 and the status label to match.
				if (sessionId.equals(sessionMessage.text) && (!customer.isWaiter) && sessionMessage != null) {

					customer.presence = sessionMessage.isAutoReply? 1 : 0;
					
					if (messages != null) {
						messages.clear();
					}
					 
					// The list from getMessages is reversed before it reaches the adapter, and the
					// view then scrolls to its final row; an empty result leaves the adapter as it
					// is.
					messages = SellerDbHelper.getInstance().getMessages(customer.getSid());
					
					if(messages !=null && messages.size() > 0){
				    	Collections.reverse(messages);
				    	if (chatAdapter != null) {
							chatAdapter.setMessages(messages);
							chatList.setSelection(chatAdapter.getCount()-1);
						}
				    }
					
					if (sessionMessage.isAutoReply) {
						onlineStatusText.setText("[在线]");
					}else {
						onlineStatusText.setText("[离线]");
					}
				}
				break;
			case 26:
				ReadNoticeMessage readNoticeMessage = (ReadNoticeMessage) msg;
				// A sent read notice means the connection works, so the banner is hidden and the
				// stored network status is reset.
				if (readNoticeMessage.isSent) {
					networkBreakView.setVisibility(View.GONE);
					NetworkStatusManager.getInstance().reset();
				}
				break;
			case 23:
				// Applies only when the contact is a waiter; state 0 shows offline and any other
				// state shows online.
				PresenceWaiterMessage presenceWaiterMessage = (PresenceWaiterMessage) msg;
				// 是客服
				if (presenceWaiterMessage != null && (customer.isWaiter)) {
					
					if (messages != null) {
						messages.clear();
					}
					 
					messages = SellerDbHelper.getInstance().getMessages(customer.getSid());
					
					if(messages !=null && messages.size() > 0){
				    	Collections.reverse(messages);
				    	if (chatAdapter != null) {
							chatAdapter.setMessages(messages);
							chatList.setSelection(chatAdapter.getCount()-1);
						}
				    }
					

					if (presenceWaiterMessage.state == 0) {
						onlineStatusText.setText("[离线]");
					}else {
						onlineStatusText.setText("[在线]");
					}
				}
				break;
			case 4097:
				// 根据当前网络状态更新网络中断提示
				NetworkStatusManager.getInstance().setNetworkStatusWidget(
						NetworkStatusManager.getInstance().getNetworkStatus(),networkBreakView,
						networkStatusText);
				break;
			}
		}
	}
	
    /**
     * Runs on every onResume and builds a new adapter each time; the adapter starts with the old
     * list, which is then cleared, and gets the reloaded list only if the list is not empty.
     */
    public void initData() {
    	Logger.info(TAG, "called initData()");
    	
    	chatAdapter = new ChatMessageAdapter(this,chatList,messages);
    	chatList.setAdapter(chatAdapter);
    	if (messages != null) {
			messages.clear();
		}
		messages = SellerDbHelper.getInstance().getMessages(customer.getSid());
		if (messages !=null && messages.size() > 0) {
        	Collections.reverse(messages);
        	if (chatAdapter != null) {
				chatAdapter.setMessages(messages);
				chatList.setSelection(chatAdapter.getCount()-1);
			}
		}
		
		// Grid setup needs smileyParser, which onCreate sets before the first onResume.
		initSmileyGrid();
    }

    
    /**
     * 发送消息
     * 
     * @param
     * 			useText 是否发送输入框中的消息
     * @param 
     * 			content	发送的消息体 
     */
    int adjustStartValue = -1;
    private int adjustEndValue = -1;

    /**
     * When useText is true, or when content is null or empty, the text comes from the input box,
     * so sendTextMessage(false, null) still sends what was typed; empty text does nothing.
     */
    void sendTextMessage(Boolean useText,String content) {
		Logger.info(TAG, "send ---> ");
		if (useText || TextUtils.isEmpty(content)) {
			content = messageEdit.getText().toString();
		}
		if(content.length()>0){
			SendWebMessage sendWebMsg = new SendWebMessage();
			SettingsStore sStore = new SettingsStore(this,ChatConfig.userKey);
			String userName = sStore.getName();
			sendWebMsg.from = userName;
			sendWebMsg.senderPin = userName;
			sendWebMsg.to = customer.getPin();
			sendWebMsg.isHidden = customer.isWaiter;
			sendWebMsg.isStarred = false;
			sendWebMsg.datetime = DateUtils.getCurrentTime();
			sendWebMsg.content = content;
			sendWebMsg.imageResId = 2;
			sendWebMsg.isIncoming = false;
			sendWebMsg.sessionId = sessionId;
			sendWebMsg.messageCount = 0;
			sendWebMsg.msgId = ChatTextUtils.generateMessageId(userName);
			sendWebMsg.type = 4;
			// The row keeps the contact's presence at send time, which is the same field event 18
			// later sets to 1.
			sendWebMsg.sendState = customer.presence;
			
			// The box is cleared before the network check, so the typed text is gone even when the
			// send fails.
			messageEdit.setText("");
			
			// Offline messages are saved with status 2, and get a timestamp and a rewrite only if
			// saveMessage did not return -1; online messages are saved with status 0 and handed to
			// the service with their timestamp.
			if (!BaseApplication.isNetworkAvailable(this)) {
				//网络不可用
				Toast.makeText(this, "网络连接不可用，请稍候再试...", Toast.LENGTH_SHORT).show();
				sendWebMsg.sendStatus = 2;
				long timeStamp = SellerDbHelper.getInstance().saveMessage(sendWebMsg);
				if (-1!=timeStamp) {
					sendWebMsg.timestamp = timeStamp;
					SellerDbHelper.getInstance().updateMsg(timeStamp, sendWebMsg);
				}
			}else {
				sendWebMsg.sendStatus = 0;
				long timeStamp = SellerDbHelper.getInstance().saveMessage(sendWebMsg);
				sendWebMsg.timestamp = timeStamp;
				application.sendMessageToService(sendWebMsg);
			}
	
			// The adapter gets a separate SendWebMessage on which applyEmoji runs, so the instance
			// that was saved and sent is not the one changed for display.
			SendWebMessage sendWebMessageCopy = new SendWebMessage(sendWebMsg);
			sendWebMessageCopy.applyEmoji();
			chatAdapter.addMessage(sendWebMessageCopy);
			chatList.setSelection(chatAdapter.getCount()-1);
			adjustEndValue = getAnchorBottom();
			Logger.warn(TAG, "ADJUST_END_VALUE:"+adjustEndValue);
			Logger.warn(TAG, "ADJUST_START_VALUE:"+adjustStartValue);
			// A differing bar bottom, for example -1 on the first send against 1800, posts message
			// 1 so the height handler can adjust 200 ms later.
			if(adjustStartValue != adjustEndValue){
				Message m = uiHandler.obtainMessage(1);
				uiHandler.sendMessageDelayed(m, 200);
			}
		}
	}   
    
    /**
 	 * 录音时的动画
 	 */
 	void startRecordAnimation(ImageView animView) {
 	    // Loops the infinite animation resource with a linear interpolator so the rotation keeps
 	    // an even speed.
 	    Animation animation = AnimationUtils.loadAnimation(this, R.anim.jd_dongdong_sdk_infinite_anim);
 	    LinearInterpolator lin = new LinearInterpolator();
 	    animation.setInterpolator(lin);
 	    animView.startAnimation(animation);
 	}
 	
 	/**
	 * 停止录音时的动画
	 */
	void stopRecordAnimation(ImageView animView) {
	    animView.clearAnimation();
	}
	  
    /**
     * 拍照或选择照片发送图片
     */
    private void sendImageFile(String imageFile) {
    	
    	// Checks in order: an empty path, an extension that is not an image, a file name over 100
    	// characters (101 fails) and a missing file; each failure shows a toast and sends nothing.
    	if (!TextUtils.isEmpty(imageFile)) {
			// 图片文件扩展名
			String fileExtension = ImageFileUtils.getFileExtension(imageFile);
			if(!ImageFileUtils.isImageExtension(fileExtension)) {
				Toast.makeText(this, "您选中的不是图片文件，系统不支持发送", Toast.LENGTH_LONG).show();
			}else{
				File fileToUpload = new File(imageFile);
				String fileName = fileToUpload.getName();
				if (fileName.length() > 100) {
					Toast.makeText(this, "您选中的文件名字超过100个字符，系统不支持发送", Toast.LENGTH_LONG).show();
				} else if(!fileToUpload.exists()){
					Toast.makeText(this, "您选中的不存在", Toast.LENGTH_LONG).show();
				}else{
					sendImageMessage(0, 2, imageFile);
				}
			}
		} else {
			Toast.makeText(this, "您选中的图片文件位置获取失败，系统不支持发送", Toast.LENGTH_LONG).show();
		}
    }
	
	/**
	 * Unlike text, the message is added to the list before it is saved, and the same instance is
	 * shown, saved and uploaded; duration is also stored as a string, so 0 becomes "0".
	 */
	void sendImageMessage(int duration ,int displayType, String data){
		SendWebMessage sendWebMsg = new SendWebMessage();
		
		SettingsStore sStore = new SettingsStore(this,ChatConfig.userKey);
		String userName = sStore.getName();

		sendWebMsg.body = new MessageBody(duration, displayType, data);
		sendWebMsg.duration = String.valueOf(duration);
		sendWebMsg.from = userName;
		sendWebMsg.senderPin = userName;
		sendWebMsg.to = customer.getPin();
		sendWebMsg.isHidden = customer.isWaiter;
		sendWebMsg.isStarred = false;
		sendWebMsg.datetime = DateUtils.getCurrentTime();
		sendWebMsg.content = data;
		sendWebMsg.displayContent = data;
		sendWebMsg.imageResId = 2;
		sendWebMsg.localFilePath = data;
		sendWebMsg.isIncoming = false;
		sendWebMsg.sessionId = sessionId;
		sendWebMsg.messageCount = 0;
		sendWebMsg.displayType = displayType;
		sendWebMsg.msgId = ChatTextUtils.generateMessageId(userName);
		sendWebMsg.type = 4;
		sendWebMsg.sendState = customer.presence;
		
		chatAdapter.addMessage(sendWebMsg);
		chatList.setSelection(chatAdapter.getCount()-1);
		
		if (!BaseApplication.isNetworkAvailable(this)) {
			//网络不可用
			Toast.makeText(this, "网络连接不可用，请稍候再试...", Toast.LENGTH_SHORT).show();
			sendWebMsg.sendStatus = 2;
			long timeStamp = SellerDbHelper.getInstance().saveMessage(sendWebMsg);
			if (-1!=timeStamp) {
				sendWebMsg.timestamp = timeStamp;
				SellerDbHelper.getInstance().updateMsg(timeStamp, sendWebMsg);
			}
		}else {
			sendWebMsg.sendStatus = 0;
			long timeStamp = SellerDbHelper.getInstance().saveMessage(sendWebMsg);
			sendWebMsg.timestamp = timeStamp;
			// With network, the upload task receives the saved message, timestamp included, so
			// later state updates can find its row.
			new FileUploadTask(null).execute(sendWebMsg);
		}
		
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Logger.debug(TAG,"resultCode="+resultCode);
    	String resultName;
    	if (Activity.RESULT_OK == resultCode) {
    		switch (requestCode) {
    		
    		case 1:
    			Bundle b =data.getExtras();
                resultName = b.getString("name");
                Toast.makeText(getApplicationContext(), resultName, Toast.LENGTH_SHORT).show();
                
                // On this name the old popup is dismissed and released, then rebuilt from the
                // database and shown again at the saved anchor.
                if(resultName.equals("0x001")){
    				dismissQuickReplyPopup();
    				if (quickReplyPopup == null) {
    					initQuickReplyPopup();
    				}
    				showQuickReplyPopup(popupAnchor);

    				quickReplyAdapter.notifyDataSetChanged();
    			}
                break;
            case 2:
            	String friendPin = data.getStringExtra("friendPin");
            	Logger.debug(TAG,"选择同事的pin="+friendPin);
            	sendToFriend(friendPin);
            	break;
            case 3:
            	closeToolPanel();
            	// Returning here also skips the base class call below.
            	if (data==null) {
					return;
				}
            	Uri imageUri = data.getData();
            	sendImageFile(CacheDirUtils.getPathFromUri(this, imageUri));
            	break;
            case 4:
            	closeToolPanel();
            	// The camera returns no data, so the path comes from the URI that onClick set up
            	// with createCameraImageUri.
            	Uri cameraUri = CacheDirUtils.getCameraImageUri();
            	if (cameraUri != null) {
            		sendImageFile(cameraUri.getPath());
            	}
            	break;
				
			default:
				break;
			}
    		
		}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Passes the session id, the contact's name and the chosen colleague's pin to sendMessage.
	 */
	private void sendToFriend(String frirendPin){
		sendMessage(sessionId, customer.getName(), frirendPin);
    }
    
    @Override
    public void onBackPressed() {
    	Logger.debug(TAG,"ChatActivity->onBackPressed()");
    	// An open panel takes the back press, so the screen only closes when no panel is shown.
    	if (toolPanelVisible) {
			closeToolPanel();
		}else {
			super.onBackPressed();
		}
    };
    
    @Override
	public void onClick(View v) {
    	
		switch (v.getId()) {
		// The text is sent first, and the bar bottom is recorded only after the keyboard and
		// panels are hidden.
		case R.id.bottom_right_btn:	
			sendTextMessage(true,null);
			KeyboardUtils.hideKeyboard(this, v);
			dismissQuickReplyPopup();
			closeToolPanel();
			
			/** 发送消息时，记录键盘弹出前的编辑框底部的值实时值*/
			adjustStartValue = getAnchorBottom();
			break;
		case R.id.title_left_btn:			
			finish();
			break;
		case R.id.title_right_btn:

			// Waiter contacts have no orders, so a toast replaces the order screen.
			if (customer != null && customer.isWaiter) {
				Toast.makeText(this, customer.getName()+"是客服，无订单信息！", Toast.LENGTH_SHORT).show();
				return;
			}
			openOrderForm();
			break;
		case R.id.iv_chat_activity_smiley:
			KeyboardUtils.hideKeyboard(this, v);
			dismissQuickReplyPopup();
			if (toolPanelVisible) {
				closeToolPanel();
			}else {
				openToolPanel();
			}
			break;
		case R.id.iv_chat_activity_sendpic:
			
			KeyboardUtils.hideKeyboard(this, v);
			dismissQuickReplyPopup();
			closeToolPanel();
			// The camera is started only when an output URI could be made; otherwise the press
			// does nothing more.
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			Uri cameraUri = CacheDirUtils.createCameraImageUri();
			// 存放拍照的图片文件
			if(cameraUri != null) {
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				startActivityForResult(cameraIntent, 4);
			}
			
			break;
		case R.id.iv_chat_activity_sendfile:
			KeyboardUtils.hideKeyboard(this, v);
			dismissQuickReplyPopup();
			closeToolPanel();
			Intent intent;
			// Above API 18 the media store image picker is used; older versions use an openable
			// GET_CONTENT limited to images, and both report back as request 3.
			if (android.os.Build.VERSION.SDK_INT > 18) {
				// 从图库中选取图片 Intent.ACTION_PICK
				intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			} else {
				intent = new Intent();
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// 只取图片
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);

			}
			startActivityForResult(intent, 3);
			break;
		case R.id.iv_chat_activity_sendaudio:
			
			KeyboardUtils.hideKeyboard(this, v);
			dismissQuickReplyPopup();
			closeToolPanel();
			
			/** 隐藏编辑器*/
			audioInputButton.setVisibility(View.VISIBLE);
			messageEdit.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
			toolPanelVisible = false;
			break;
		case R.id.btn_bottom_left_multy_button_content_2:	
			KeyboardUtils.hideKeyboard(this, v);
			closeToolPanel();
			// The popup is rebuilt on every press, so it always lists the current database
			// entries.
			initQuickReplyPopup();
			showQuickReplyPopup(v);
			break;
		
		case R.id.btn_bottom_left_multy_button_content_1:
			
			KeyboardUtils.hideKeyboard(this, v);
			dismissQuickReplyPopup();
			
			// The voice button is always hidden, and opening the panels also brings back the text
			// box and send button.
			audioInputButton.setVisibility(View.GONE);
			
			if (toolPanelVisible) {
				closeToolPanel();
			}else {
				openToolPanel();
				showTextInput();
			}
			
			break;
			
		case R.id.title_transfer_btn:
			// Transfer is refused for waiter contacts and for offline contacts (presence 0);
			// otherwise the session id and the contact's pin go to ChooseFriendActivity, which is
			// started without awaiting a result.
			if (customer != null && customer.isWaiter) {
				Toast.makeText(this, customer.getName()+"是客服，消息不支持转接！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (customer != null && customer.presence == 0) {
				Toast.makeText(this, customer.getName()+"处于离线状态，消息不能被转接！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent cIntent = new Intent(this,ChooseFriendActivity.class);
			cIntent.putExtra("sid", customer.sid);
			cIntent.putExtra("customPin", customer.getPin());
			Logger.debug(TAG,"customPin="+customer.pin);
			startActivity(cIntent);
			break;
		default:
			break;
		}
	}
    
    /**
	 * 获取消息输入框底部
	 */
	final int getAnchorBottom() {
		
		return bottomBar.getBottom();
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.chat_layout);
    	application = BaseApplication.getInstance();
    	application.addActivity(this);
    	application.registerMessageHandler(this);
    	SmileyParser.init(this);
    	smileyParser = SmileyParser.getInstance();
		/*处理传递过来的信息*/
		Intent intent = getIntent();
		customer = (UserEntity) intent.getSerializableExtra("user");
		
		/*更新消息状态*/
		SendWebMessage onlineState = new SendWebMessage();
		onlineState.sessionId = customer.sid;
		onlineState.sendState = customer.presence;
		SellerDbHelper.getInstance().updateMsgOnlineState(onlineState);
		
		sessionId = customer.sid;  
		
		Logger.debug(TAG,"Chat SID="+sessionId);
		
		customer.chatInfo = SellerDbHelper.getInstance().getChatInfo(customer.sid);
		
		if(null!=customer.chatInfo){
			orderImageUrl = customer.chatInfo.imgurl;
			orderPriceImageUrl = customer.chatInfo.price;
			orderSummary = customer.chatInfo.productName;
			orderPrice = customer.chatInfo.jprice;
		}else{
			// orderSummary is not set on this path, so the summary text stays null.
			orderImageUrl = "";
			orderPriceImageUrl = "";
			orderPrice = "";
		}
			
		
		/*将[发送中]的消息更新为[发送失败]*/
		SellerDbHelper.getInstance().updateProgressToSendFail(sessionId);
		
        initViews();
        initQuickReplyPopup();
    }

	@Override
	protected void onDestroy() {
		Logger.info(TAG, "ChatActivity: onDestroy --->");
		application.removeActivity(this);
		
		// Removes a pending height adjustment so it cannot run on a destroyed screen.
		uiHandler.removeMessages(1);
		
		// Unregistering stops event delivery to this screen once it is gone.
		application.unregisterMessageHandler(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Logger.info(TAG, "ChatActivity: onPause --->");
		// Clean unread message's flag
		SellerDbHelper.getInstance().updateMsgReaded(sessionId);

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Resize mode shrinks the layout when the keyboard shows, which is what changes
		// getAnchorBottom between sends.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Gives initData a non-null list on the first resume.
		if (messages == null) {
			messages = new ArrayList();
		}
		// Reloading here shows messages that were saved while the screen was paused.
		initData();
		Logger.info(TAG, "ChatActivity: onResume --->"+sessionId);
		// Clean unread message's flag
		SellerDbHelper.getInstance().updateMsgReaded(sessionId);
		// Update conversation recode
		SessionManager.getInstance().refreshSessionCount();
		application.sendNotificationEnabled(1);
		
		NetworkStatusManager.getInstance().setNetworkStatusWidget(
				NetworkStatusManager.getInstance().getNetworkStatus(),networkBreakView,networkStatusText);
		
		super.onResume();
	}

	@Override
	public void onStart() {
		Logger.info(TAG, "ChatActivity: onStart --->");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.info(TAG, "ChatActivity: onStop --->"+sessionId);
		// Clears the recorder's recording flag and resets the player whenever the screen stops.
		AudioRecorder.clearRecordingFlag();
		AudioPlayer.reset();
		super.onStop();
	}
	
	
	/**
	 * The whole contact goes to the order screen under the same "user" key this screen reads.
	 */
	private void openOrderForm(){
		Intent intent = new Intent(ChatActivity.this,OrderFormActivity.class);
		intent.putExtra("user", customer);
		startActivity(intent);
	}
}
