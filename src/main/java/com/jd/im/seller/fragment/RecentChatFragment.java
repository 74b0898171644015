/*
 * Shows the seller's recent conversations in a list backed by the local database and lets the user
 * open, delete, transfer or clear them. The list is reloaded from SellerDbHelper on resume, on
 * events 18, 22 and 23 from the application's message dispatch, and after a delete or a clear. A
 * long press stores the row in selectedConversation so the context menu can decide whether to
 * offer transfer; a tap opens a chat through ConversationClickListener. The fragment registers as
 * a message handler when its view is created and unregisters in onDestroy.
 */
package com.jd.im.seller.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.MessageHandler;
import com.jd.im.seller.R;
import com.jd.im.seller.activity.ChooseFriendActivity;
import com.jd.im.seller.activity.SlideMenuActivity;
import com.jd.im.seller.adapter.RecentChatAdapter;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.RecentChatEntity;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class RecentChatFragment extends Fragment implements View.OnClickListener,
		MessageHandler {
	private static final String TAG = RecentChatFragment.class.getSimpleName();

	public List conversations;

	public RecentChatAdapter adapter;

	BaseApplication application;

	private ListView listView;

	private TextView emptyView;

	/**
	 * Set by ConversationLongClickListener just before the context menu is built; null until the
	 * first long press.
	 */
	RecentChatEntity selectedConversation;

	SlideMenuActivity activity;


	/**
	 * Menu item ids used both when adding items in onCreateContextMenu and when dispatching in
	 * onContextItemSelected.
	 */
	private final int MENU_CANCEL = 0;

	private final int MENU_DELETE = 1;

	private final int MENU_TRANSFER = 2;

	public RecentChatFragment() {
	}

	private void initAdapter(View view) {
		conversations = new ArrayList();
		adapter = new RecentChatAdapter(getActivity(), conversations);
		initListView(view);
	}

	private void initListView(View view) {
		listView = (ListView) view.findViewById(R.id.conversation_list);
		emptyView = (TextView) view.findViewById(R.id.tv_empty);
		emptyView.setText("当前无用户咨询");
		emptyView.setTextColor(getResources().getColor(
				R.color.ui_style_font_color));
		listView.setEmptyView(emptyView);
		// Registering the list for a context menu is what makes a long press open the delete and
		// transfer menu.
		registerForContextMenu(listView);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new ConversationLongClickListener(this));
		listView.setOnItemClickListener(new ConversationClickListener(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (SlideMenuActivity) getActivity();
		application = BaseApplication.getInstance();
		// Paired with the unregister call in onDestroy.
		application.registerMessageHandler(this);
		View view = inflater.inflate(R.layout.recent_chat_list_activity,
				container, false);
		initAdapter(view);
		return view;
	}

	@Override
	public void onHandlerMessageInThread(BaseMessage message, int eventId) {
		Logger.info(TAG, "onHandlerMessageInThread(BaseMessage message, "
				+ eventId + ")");
		// Event ids 18, 22 and 23 all trigger the same reload; any other id is ignored.
		switch (eventId) {
		case 18:
			Logger.info(TAG, "BaseMessage.SEND_WEB_TYPE:");
			refreshConversations();
			break;
		case 22:
			refreshConversations();
			break;
		case 23:
			refreshConversations();
			break;
		default:
			break;
		}
	}
	 

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case MENU_CANCEL:
			return true;
		case MENU_DELETE:
			// menuInfo.id is used as the index into conversations, so it must match the row's
			// place in the current list.
			RecentChatEntity conversation = (RecentChatEntity) conversations
					.get((int) menuInfo.id);
			SellerDbHelper.getInstance().deleteRecentChat(conversation.sid);
			refreshConversations();
			adapter.notifyDataSetChanged();
			return true;
		case MENU_TRANSFER:
			Intent intent = new Intent(getActivity(), ChooseFriendActivity.class);
			RecentChatEntity conv = (RecentChatEntity) conversations
					.get((int) menuInfo.id);
			intent.putExtra("sid", conv.sid);
			// Same pin choice as a tap: sender for incoming rows, recipient otherwise.
			if (conv.isComMsg) {
				intent.putExtra("customPin", conv.getFrom());
			} else {
				intent.putExtra("customPin", conv.to);
			}
			Logger.debug(TAG, "customPin=" + conv.pin);
			startActivity(intent);
			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		Logger.info(TAG, "onResume --->");
		refreshConversations();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		Logger.info(TAG, "onDestroy --->");
		if (application != null) {
			application.unregisterMessageHandler(this);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_right_btn:
			showClearDialog();
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (selectedConversation != null) {
			// Transfer is offered only for a row that is not muted and whose unread equals 1;
			// delete and cancel are always added.
			if (!selectedConversation.muted && selectedConversation.unread == 1) {
				menu.add(0, MENU_TRANSFER, 0, "转接");
			}
		}
		menu.add(0, MENU_DELETE, 0, "删除该会话");
		menu.add(0, MENU_CANCEL, 0, "取消");
	}

	public void refreshConversations() {
		SettingsStore appUser = new SettingsStore(getActivity(),
				ChatConfig.userKey);
		// The previous list is emptied before the reference is replaced with a fresh query for the
		// current user name from SettingsStore.
		if (conversations != null) {
			conversations.clear();
		}
		conversations = SellerDbHelper.getInstance().getRecentChats(
				appUser.getName());
		// A non-empty result is handed to the adapter through replaceItems; a null or empty result
		// only notifies the adapter.
		if (conversations != null && conversations.size() > 0) {
			Logger.info(TAG,  "RecentChatEntity notifyDataSetChanged");
			adapter.replaceItems(conversations);
		}else{
			adapter.notifyDataSetChanged();
		}
	}

	void showClearDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("是否清空所有会话记录？");
		builder.setTitle("清空会话");
		// Confirming runs ClearConversationListener, which wipes the stored data and reloads this
		// list.
		builder.setPositiveButton("确认", new ClearConversationListener(this));
		builder.setNegativeButton("取消", new ClearConversationCancelListener(this));
		builder.create().show();
	}

}
