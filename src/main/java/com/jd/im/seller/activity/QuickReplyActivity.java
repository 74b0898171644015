/*
 * Shows the stored quick-reply texts in a list and lets the user add, edit or delete them.
 * loadQuickReplies reads every entity from SellerDbHelper into messages and builds a parallel list
 * of single-key maps for a SimpleAdapter, so a row's position is also its index into messages.
 * Adding and editing hand off to QuickReplyNewActivity with the entity id in the QUICK_REPLY_MSG
 * extra, -1 meaning a new entry, while deletion happens here and reloads at once. As a registered
 * MessageHandler it also keeps the network-break banner in step with NetworkStatusManager.
 */
package com.jd.im.seller.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.NetworkStatusManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lists the saved quick replies. The add button and the long-press menu open
 * QuickReplyNewActivity, and the list reloads on resume whenever that screen has set
 * ChatConfig.quickRepliesChanged.
 */
public class QuickReplyActivity extends BaseActivity implements View.OnClickListener,MessageHandler{
	
	private static final String TAG = QuickReplyActivity.class.getName();
	private ListView listView;
	private LinearLayout addButton;
	private View leftButton;
	private TextView titleView;
	private View rightButton;
	String headerText;
	/**
	 * Raw QuickReplyMsgEntity objects from the database; entry i backs row i of displayList, and
	 * the context-menu handlers index into it by row position.
	 */
	private List messages;
	private List displayList;
	private SimpleAdapter adapter;
	private View networkBreakView;
	private TextView networkStatusView;

	/**
	 * Menu item ids shared by onCreateContextMenu and onContextItemSelected; the two must agree.
	 */
	private final int deleteId = 1;
	private final int editId = 2;
	private final int cancelId = 3;
	
	/**
	 * Needs setContentView to have run first, and must run before loadQuickReplies, which uses
	 * listView.
	 */
	public void initViews(){

		leftButton = findViewById(R.id.title_left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setEnabled(true);
		leftButton.setOnClickListener(this);
		
		rightButton = findViewById(R.id.title_right_btn);
		rightButton.setVisibility(View.INVISIBLE);
		
		titleView =(TextView) findViewById(R.id.title_text);
		titleView.setText("快捷回复");
		
		listView = (ListView) findViewById(R.id.lv_quick_reply_list);
		
		
		addButton=(LinearLayout)findViewById(R.id.btn_add_quickreply_item);
		addButton.setOnClickListener(this);
		
		// A long press on a row then builds the menu in onCreateContextMenu.
		registerForContextMenu(listView);
		networkBreakView = findViewById(R.id.tab_network_break_setting);
		networkStatusView = (TextView) findViewById(R.id.tv_network_statu);
	}

	@Override
	public void onHandlerMessageInThread(BaseMessage m, int what) {
		super.onHandlerMessageInThread(m, what);
		switch(what){
			// A ServerMessage's code is stored as the current status and applied to the banner; a
			// null message is ignored.
			case 19:
				if(m!=null){
					ServerMessage sm = (ServerMessage)m;
					NetworkStatusManager.getInstance().setNetworkStatus(sm.code);
					NetworkStatusManager.getInstance().setNetworkStatusWidget(sm.code, this.networkBreakView, this.networkStatusView);
				}
				break;
			case 26:
				ReadNoticeMessage readNoticeMsg=(ReadNoticeMessage)m;
				// Only a notice with isSent hides the banner and resets the stored status.
				if(readNoticeMsg.isSent){
					this.networkBreakView.setVisibility(View.GONE);
					NetworkStatusManager.getInstance().reset();
				}
				break;
			case 4097:
				// Re-applies the stored status to the banner without changing it.
				NetworkStatusManager.getInstance().setNetworkStatusWidget(NetworkStatusManager.getInstance().getNetworkStatus(), 
						this.networkBreakView, this.networkStatusView);
				break;
		}
	}
	
	/**
	 * 加载快捷回复列表
	 */
	public void loadQuickReplies(){
		// Each call replaces displayList, messages and the adapter outright. For two stored
		// replies "A" and "B", displayList becomes [{MSG_NAME:"A"}, {MSG_NAME:"B"}].
		displayList=new ArrayList();
		SellerDbHelper helper=SellerDbHelper.getInstance();
		messages=helper.getQuickReplyMsgs();
		// A null or empty result hides the ListView so no empty list is shown.
		if (messages==null || messages.size()==0) {
			listView.setVisibility(View.GONE);
		}else {
			listView.setVisibility(View.VISIBLE);
		}
		Iterator it=messages.iterator();
		while(it.hasNext()){
			QuickReplyMsgEntity reply = (QuickReplyMsgEntity) it.next();
			Map map = new HashMap();
			map.put("MSG_NAME", reply.content);
			displayList.add(map);
		}
		// SimpleAdapter binds the MSG_NAME value to the item TextView and reports each row's item
		// id as its position, which onContextItemSelected relies on.
		adapter = new SimpleAdapter(this, displayList, R.layout.quick_reply_acitivity_item,
				new String[] { "MSG_NAME" }, new int[] { R.id.tv_quick_reply_item_msg });
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new QuickReplyLongClickListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_add_quickreply_item:
				Logger.info(TAG, "case R.id.btn_add_quickreply_item:");
				//增加 跳转至 添加/编辑页面
				Intent intent=new Intent(this, QuickReplyNewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// -1L tells the editor to insert a new reply instead of loading an existing one.
				intent.putExtra("QUICK_REPLY_MSG", -1L);
				startActivity(intent);
				break;
			case R.id.title_left_btn:
				finish();
				break;
			default:
				break;
			}
		
	}

	public boolean onContextItemSelected(MenuItem item) {
		// info.id is the long-pressed row's position, used below as the index into messages.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		long id = -1;
		switch (item.getItemId()) {
		case deleteId: {
			//删除
			QuickReplyMsgEntity reply=(QuickReplyMsgEntity) this.messages.get((int)info.id);
			// A -1 result means the delete failed; the list is then left as it was.
			if(-1==SellerDbHelper.getInstance().deleteQuickReplyMsg(String.valueOf(reply.id))){
				Toast.makeText(this, "删除快捷回复消息失败,请稍候再试...", Toast.LENGTH_SHORT).show();
				return true;
			}
            //同时，重新加载 范本消息列表
			displayList=null;
			messages=null;
            loadQuickReplies();
            adapter.notifyDataSetChanged();
            return true;
		}
		case editId:{
			//编辑 编辑消息
			QuickReplyMsgEntity reply=(QuickReplyMsgEntity) this.messages.get((int)info.id);
			id=reply.id;
			// An entity id of -1 cannot be looked up, so a toast is shown instead of opening the
			// editor.
			if(-1!=id){
				//进入 范本消息  添加/编辑页面
				Intent intent=new Intent(this, QuickReplyNewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("QUICK_REPLY_MSG", id);
				startActivity(intent);
			}else{
				Toast.makeText(this, "提取该快捷回复失败,请稍候再试...", Toast.LENGTH_SHORT).show();
			}
		    return true;
		}
		case cancelId:{
		    // Cancel only consumes the selection so the menu closes.
		    return true;
		}
		}
		// Ids other than the three above fall through to the default handling.
		return super.onContextItemSelected(item);	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views, and initViews before
		// loadQuickReplies; the handler is registered with the application so it receives
		// dispatched messages.
		setContentView(R.layout.quick_reply_activity);
		application = BaseApplication.getInstance();
		application.addActivity(this);
		application.registerMessageHandler(this);
		initViews();
		loadQuickReplies();
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The header is a single ellipsized line showing headerText; items are added as delete,
		// edit, cancel.
		TextView headerView = new TextView(this);
		headerView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        headerView.setSingleLine(true);
        headerView.setBackgroundColor(Color.DKGRAY);
        headerView.setTextColor(Color.WHITE);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        headerView.setGravity(Gravity.CENTER_HORIZONTAL);
        headerView.setText(headerText);
        headerView.setTextSize(25);
        headerView.setPadding(1, 15, 1, 15);
        menu.setHeaderView(headerView);
		menu.add(0, deleteId, 0, "删除");
		menu.add(0, editId, 0, "编辑");
		menu.add(0, cancelId, 0, "取消");
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the application from dispatching messages to a destroyed activity.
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
		//此处获得 “是否需要重新加载 快捷回复消息”的标志
		if(ChatConfig.quickRepliesChanged){
			displayList=null;
			messages=null;
	        loadQuickReplies();
	        adapter.notifyDataSetChanged();
	        ChatConfig.quickRepliesChanged=false;
		}
		// Refreshed on every resume because the status may have changed while another screen was
		// in front.
		NetworkStatusManager.getInstance().setNetworkStatusWidget(NetworkStatusManager.getInstance().getNetworkStatus(), 
				this.networkBreakView, this.networkStatusView);
		super.onResume();
	}
	
	
	
}
