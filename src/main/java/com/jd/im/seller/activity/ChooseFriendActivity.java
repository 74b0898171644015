/*
 * Lets the user pick who a session is handed over to: either a colleague from a grouped,
 * searchable friend list on the first pager page, or a skill group on the second.
 * loadCachedFriends reads friends and group names from the local database. groupFriendsByName
 * buckets them into friendGroups, which feeds FriendGroupAdapter, while FriendFilterAdapter
 * searches searchableFriends; message type 23 and pull-to-refresh rebuild both. Skill groups
 * arrive as a type 17 reply to requestSkillGroups, guarded by a 10-second timeout task. Any pick
 * builds a TransferMessage with the sid and customPin from the launching intent, opens
 * TransferReasonActivity and finishes this screen.
 */
package com.jd.im.seller.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.R;
import com.jd.im.seller.MessageHandler;
import com.jd.im.seller.SessionManager;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.entity.GroupEntity;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.message.CatalogMessage;
import com.jd.im.seller.message.ServerMessage;
import com.jd.im.seller.message.TransferMessage;
import com.jd.im.seller.message.UserGroupMessage;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.NetworkStatusManager;
import com.jd.im.seller.utils.SettingsStore;
import com.jd.im.seller.widget.OnRefreshListener;
import com.jd.im.seller.widget.PullDownListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChooseFriendActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener, MessageHandler,
		OnRefreshListener {
	static final String TAG = ChooseFriendActivity.class.getSimpleName();
	/**
	 * Rebuilt as a new list on every load, so the friend adapter must be handed it again through
	 * setGroups; it is null until the first loadCachedFriends.
	 */
	private List friendGroups;
	private List groupNames = new ArrayList();
	private PullDownListView friendListView;
	private com.jd.im.seller.adapter.FriendGroupAdapter friendAdapter;// 我的好友适配
	private com.jd.im.seller.adapter.FriendFilterAdapter searchAdapter;
	/**
	 * Reassigned to the database list on each load, so the search adapter is refreshed through
	 * onDataChanged instead of relying on the list it was built with.
	 */
	private List searchableFriends = new ArrayList();
	private ListView skillGroupListView;
	private com.jd.im.seller.adapter.SkillGroupAdapter skillGroupAdapter;

	private String customPin;// 客户PIN
	private String sid;
	private ProgressBar loadingBar;
	private TextView emptyText;
	Resources resources;

	// 加载界面
	List<View> pageViews = new ArrayList<View>();
	private ViewPager pager;// 页卡内容
	private ChooseFriendPagerAdapter pagerAdapter;
	TextView titleText;
	private LinearLayout userTabLayout;
	private LinearLayout jdTabLayout;
	ImageView userTabIcon;
	ImageView jdTabIcon;
	TextView userTabText;
	TextView jdTabText;
	private View titleLeftButton;
	private ImageView searchClearButton;
	/**
	 * 0 for the friend page and 1 for the skill group page; it decides which adapter resolves a
	 * clicked position in onItemClick and whether onRefresh reloads.
	 */
	int tabIndex = 0;
	AutoCompleteTextView searchInput;
	private View networkBreakView;
	private TextView networkStatusText;

	// 超时
	private Handler handler = new Handler();
	/**
	 * Posted 10 seconds after requestSkillGroups and removed when any type 17 message arrives,
	 * whatever its group type.
	 */
	private Runnable timeoutTask = new SkillGroupTimeoutRunnable(this);

	@Override
	protected void onDestroy() {
		// Unregistering stops the application from delivering messages to this activity after it
		// is gone.
		application.unregisterMessageHandler(this);
		super.onDestroy();
	}

	/**
	 * Builds one UserGroup per name in groupNames, in that order, each holding the friends whose
	 * getGroup() equals the name. Friends with a null or unlisted group end up in no group, and a
	 * repeated name yields a repeated group. Example: names [A, B] and friends x(A), y(B), z(C)
	 * give A:[x] and B:[y], with z left out. Each name scans the whole friend list.
	 */
	private void groupFriendsByName(List friends) {
		friendGroups = new ArrayList();

		if (groupNames != null) {
			String groupName;

			// With no names from the database a single default name is used, so friendGroups is
			// never empty; it holds friends only if their group equals that exact string.
			if (groupNames.size() == 0) {
				groupNames.add("我的好友");
			}

			for (Iterator iterator = groupNames.iterator(); iterator.hasNext();) {
				groupName = (String) iterator.next();
				List groupFriends = new ArrayList();
				com.jd.im.seller.entity.UserGroup userGroup = new com.jd.im.seller.entity.UserGroup(groupName,
						groupFriends);

				for (Iterator friendIterator = friends.iterator(); friendIterator.hasNext();) {
					com.jd.im.seller.entity.UserEntity friend = (com.jd.im.seller.entity.UserEntity) friendIterator
							.next();

					if (groupName.equals(friend.getGroup())) {
						groupFriends.add(friend);
					}
				}

				// Added even when empty, so every listed name has a group.
				friendGroups.add(userGroup);
			}
		}
	}

	private void initViews() {
		titleLeftButton = findViewById(R.id.title_left_btn);
		titleLeftButton.setOnClickListener(this);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.transfer_to_user);

		userTabLayout = (LinearLayout) findViewById(R.id.ll_tab_transfer_user);
		userTabLayout.setOnClickListener(this);
		userTabIcon = (ImageView) findViewById(R.id.iv_tab_transfer_user);
		userTabText = (TextView) findViewById(R.id.tv_tab_transfer_user);
		jdTabLayout = (LinearLayout) findViewById(R.id.ll_tab_transfer_jd);
		jdTabLayout.setOnClickListener(this);
		jdTabIcon = (ImageView) findViewById(R.id.iv_tab_transfer_jd);
		jdTabText = (TextView) findViewById(R.id.tv_tab_transfer_jd);
		pager = (ViewPager) findViewById(R.id.vp_transfer_pager);

		// Page 0 of the pager holds the search box and the expandable friend list.
		View searchContent = LayoutInflater.from(this).inflate(R.layout.choose_friend_item_layout, null);
		ViewStub searchViewStub= (ViewStub) searchContent.findViewById(R.id.vs_search_content);
		// The stub must be inflated before its children, such as the search box and clear button,
		// can be found in searchContent.
		searchViewStub.inflate();
		searchInput = (AutoCompleteTextView) searchContent.findViewById(R.id.actv_friends_search);
		searchInput.setOnItemClickListener(this);
		searchAdapter = new com.jd.im.seller.adapter.FriendFilterAdapter(this, searchableFriends);
		searchInput.setAdapter(searchAdapter);
		searchClearButton = (ImageView) searchContent.findViewById(R.id.iv_friend_search_del);
		searchClearButton.setOnClickListener(this);
		friendListView = (PullDownListView) searchContent.findViewById(R.id.pdlv_friend);
		// Built from the friendGroups produced by loadCachedFriends, which onCreate runs before
		// this method.
		friendAdapter = new com.jd.im.seller.adapter.FriendGroupAdapter(this, friendGroups);
		friendListView.setAdapter(friendAdapter);
		friendListView.setGroupIndicator(null);
		friendListView.setDivider(null);
		friendListView.setFocusable(true);
		friendListView.setonRefreshListener(this);
		friendListView.setOnChildClickListener(this);
		pageViews.add(searchContent);

		// Page 1 holds the skill group list with its loading bar and empty text. The order of
		// pageViews is what the tab indices 0 and 1 in onClick rely on.
		View skillGroupContent = LayoutInflater.from(this).inflate(R.layout.choose_jd_skill_group_layout, null);
		skillGroupListView = (ListView) skillGroupContent.findViewById(R.id.lv_jd_skill_group);
		skillGroupListView.setOnItemClickListener(this);
		loadingBar = (ProgressBar) skillGroupContent.findViewById(R.id.pb_loading);
		emptyText = (TextView) skillGroupContent.findViewById(R.id.tv_empty);
		pageViews.add(skillGroupContent);
		pagerAdapter = new ChooseFriendPagerAdapter(this);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ChooseFriendPageChangeListener(this));

		networkBreakView = findViewById(R.id.tab_network_break_setting);
		networkStatusText = (TextView) findViewById(R.id.tv_network_statu);
	}

	/**
	 * Clears the group names, reloads the online friends and the group names from the database,
	 * then regroups. Afterwards callers must push both lists to the adapters, since friendGroups
	 * is a new list and searchableFriends is reassigned.
	 */
	private void loadCachedFriends() {
		if (groupNames != null) {
			groupNames.clear();
		}

		searchableFriends = com.jd.im.seller.database.SellerDbHelper.getInstance().getOnlineFriends();
		groupNames.addAll(com.jd.im.seller.database.SellerDbHelper.getInstance().getGroupNamesOfUsers());
		groupFriendsByName(searchableFriends);
	}

	/**
	 * 刷新好友
	 */
	@Override
	public void onRefresh() {
		// Only the friend page (tab 0) reloads from the database.
		switch (tabIndex) {
		case 0:
			groupNames.clear();
			searchableFriends.clear();
			loadCachedFriends();
			friendAdapter.setGroups(friendGroups);
			searchAdapter.onDataChanged(searchableFriends);
			friendAdapter.notifyDataSetChanged();
			// The pull-down state ends only after both adapters hold the new data.
			friendListView.refreshComplete();
			Toast.makeText(this, "刷新成功", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHandlerMessageInThread(BaseMessage message, int messageType) {
		super.onHandlerMessageInThread(message, messageType);
		switch (messageType) {
		// Type 19 carries a ServerMessage whose code is stored as the current network status and
		// drawn into the banner.
		case 19:
			com.jd.im.seller.message.ServerMessage sm = (ServerMessage) message;

			if (sm != null) {
				NetworkStatusManager.getInstance().setNetworkStatus(sm.code.intValue());
				NetworkStatusManager.getInstance().setNetworkStatusWidget(sm.code.intValue(),
						networkBreakView,
						networkStatusText);
			}
			break;
		// Type 26: when its ReadNoticeMessage reports isSent, the break banner is hidden and the
		// stored status is reset.
		case 26:
			com.jd.im.seller.message.ReadNoticeMessage readNotice = (com.jd.im.seller.message.ReadNoticeMessage) message;

			if (readNotice.isSent) {
				networkBreakView.setVisibility(View.GONE);
				NetworkStatusManager.getInstance().reset();
			}
			break;
		// Type 4097 only redraws the banner from the stored status.
		case 4097:
			NetworkStatusManager.getInstance().setNetworkStatusWidget(NetworkStatusManager.getInstance()
					.getNetworkStatus(), networkBreakView, networkStatusText);
			break;
		// Type 23 reloads friends from the database and pushes the new lists to whichever adapters
		// already exist.
		case 23:
			loadCachedFriends();

			if (friendAdapter != null) {
				friendAdapter.setGroups(friendGroups);
				friendAdapter.notifyDataSetChanged();
			}

			if (searchAdapter != null) {
				searchAdapter.onDataChanged(searchableFriends);
			}
			break;
		case 17:
			// The timeout is cancelled before the group type is checked, so any type 17 message
			// stops it.
			handler.removeCallbacks(timeoutTask);
			com.jd.im.seller.message.UserGroupMessage userGroupMessage = (UserGroupMessage) message;

			// Only groupType 3 fills the skill group page; other values leave the page as it was,
			// with the loading bar still shown.
			if (userGroupMessage.groupType == 3) {
				ArrayList catalogGroups = userGroupMessage.customServiceGroups;

				if (catalogGroups != null && catalogGroups.size() > 0) {
					skillGroups = new ArrayList();
					Iterator iterator = catalogGroups.iterator();
					// Walks the catalog list and skips null entries, so a non-empty list of only
					// nulls still takes the refresh path with an empty skillGroups.
					do {
						if (!iterator.hasNext()) {
							break;
						}
						CatalogMessage catalog = (CatalogMessage) iterator.next();
						if (catalog != null) {
							GroupEntity item = new GroupEntity();
							// Catalog fields map as id to groupId, key to groupName, url to
							// workTime and count to status.
							item.groupId = catalog.id;
							item.groupName = catalog.key;
							item.workTime = catalog.url;
							item.status = catalog.count;
							skillGroups.add(item);
						}
					} while (true);
					Logger.debug(TAG, "数据来自网络");
					refreshSkillGroups(true);
				} else {
					refreshSkillGroups(false);
				}
				break;
			}
			break;
		}
	}

	/**
	 * Hides the loading bar in both cases. With refresh true it shows skillGroups, creating and
	 * attaching the adapter on first use; otherwise it shows the failure text as the list's empty
	 * view. When refresh is true, skillGroups must already be set.
	 */
	void refreshSkillGroups(boolean refresh) {
		loadingBar.setVisibility(View.GONE);
		if (refresh) {
			if (skillGroupAdapter == null) {
				skillGroupAdapter = new com.jd.im.seller.adapter.SkillGroupAdapter(this, skillGroups);
				skillGroupListView.setAdapter(skillGroupAdapter);
				skillGroupAdapter.notifyDataSetChanged();
			} else {
				skillGroupAdapter.setItems(skillGroups);
				// Re-attaches the adapter if the list has none.
				if (skillGroupListView.getAdapter() == null) {
					skillGroupListView.setAdapter(skillGroupAdapter);
				}
				skillGroupAdapter.notifyDataSetChanged();
			}
		} else {
			// 设置空视图
			emptyText.setText("获取技能组信息失败");
			skillGroupListView.setEmptyView(emptyText);
		}
	}

	/**
	 * Null until the first type 17 reply with groupType 3 and a non-empty catalog list.
	 */
	List skillGroups;// 技能组

	@Override
	public void onClick(View v) {
		// The tab indices 0 and 1 follow the order in which the views were added to pageViews in
		// initViews.
		switch (v.getId()) {
		// Tab 切换
		case R.id.ll_tab_transfer_user:
			if (pager != null) {
				pager.setCurrentItem(0);
			}
			break;
		// Tab 切换
		case R.id.ll_tab_transfer_jd:
			if (pager != null) {
				pager.setCurrentItem(1);
			}
			break;
		case R.id.iv_friend_search_del:
			searchInput.setText("");
			break;
		case R.id.title_left_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = BaseApplication.getInstance();
		application.registerMessageHandler(this);
		setContentView(R.layout.choose_friend_layout);
		resources = getResources();
		Intent intent = getIntent();

		if (intent != null) {
			sid = intent.getStringExtra("sid");

			// customPin stays null when the extra is absent and is then sent as webPin null in
			// every request.
			if (intent.hasExtra("customPin")) {
				customPin = intent.getStringExtra("customPin");
			}
		}

		// Must run before initViews: the adapters are built from friendGroups and
		// searchableFriends, and friendGroups is null until this call.
		loadCachedFriends();
		initViews();
	}

	/**
	 * Fills a TransferMessage from the stored user name, the target, customPin and sid.
	 * transferType is set to 2 only for a skill group target; otherwise it keeps its default.
	 */
	private com.jd.im.seller.message.TransferMessage buildTransferRequest(boolean skillGroupTransfer,
			String target) {
		com.jd.im.seller.message.TransferMessage transferMessage = new com.jd.im.seller.message.TransferMessage();
		transferMessage.fromServerPin = (new SettingsStore(this, ChatConfig.userKey)).getName();
		transferMessage.toServerPin = target;
		transferMessage.webPin = customPin;
		transferMessage.sid = sid;

		if (skillGroupTransfer) {
			transferMessage.transferType = 2;
		}

		return transferMessage;
	}

	/**
	 * Handles clicks from both the search suggestions and the skill group list, with tabIndex
	 * choosing the adapter. Tab 0 sends the friend's pin as both the request target and toUser.
	 * Tab 1 sends the group id in the request but the group name as toUser: for example, id 12
	 * named Sales gives toServerPin "12" and toUser "Sales".
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		TransferMessage transferMessage;
		String target = null;
		Intent transferIntent = new Intent(this, TransferReasonActivity.class);
		com.jd.im.seller.entity.UserEntity clickedFriend;
		com.jd.im.seller.entity.GroupEntity clickedGroup;

		switch (tabIndex) {
		case 0:
			if (searchAdapter != null) {
				clickedFriend = searchAdapter.getFriend(position);
				target = clickedFriend.pin;
				transferMessage = buildTransferRequest(false, String.valueOf(clickedFriend.pin));
			} else {
				transferMessage = null;
			}
			break;
		case 1:
			if (skillGroupAdapter != null) {
				clickedGroup = skillGroupAdapter.getGroup(position);
				target = clickedGroup.groupName;
				transferMessage = buildTransferRequest(true, String.valueOf(clickedGroup.groupId));
			} else {
				transferMessage = null;
			}
			break;
		default:
			transferMessage = null;
		}

		if (transferMessage != null) {
			transferIntent.putExtra("message", transferMessage);
		}

		if (target != null) {
			transferIntent.putExtra("toUser", target);
		}

		// TransferReasonActivity is started and this screen finished even when no adapter was
		// available; in that case the intent carries no extras.
		startActivity(transferIntent);
		finish();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		switch (tabIndex) {
		case 0:
			if (friendAdapter != null) {
				com.jd.im.seller.entity.UserEntity userEntity = (com.jd.im.seller.entity.UserEntity) friendAdapter
						.getChild(groupPosition, childPosition);

				if (!userEntity.pin.equals(SessionManager.getInstance().getSid())) {
					Logger.debug(TAG, "选中的同事为：" + userEntity.pin);
					TransferMessage request = buildTransferRequest(false, String.valueOf(userEntity.pin));
					Intent intent = new Intent(this, TransferReasonActivity.class);
					intent.putExtra("message", request);
					intent.putExtra("toUser", userEntity.pin);
					startActivity(intent);
					finish();
				}
			}
			break;
		}

		return false;
	}

	@Override
	protected void onResume() {
		// Redraws the banner from the stored status, so a status stored while this screen was
		// paused shows on return.
		NetworkStatusManager.getInstance().setNetworkStatusWidget(NetworkStatusManager.getInstance()
						.getNetworkStatus(),
				networkBreakView,
				networkStatusText);
		super.onResume();
	}

	/**
	 * Asks the service for skill groups with isRequestJD set, then arms the 10-second timeout; a
	 * type 17 message in onHandlerMessageInThread cancels it.
	 */
	final void requestSkillGroups() {
		com.jd.im.seller.message.TransferMessage transferMessage = new com.jd.im.seller.message.TransferMessage();
		transferMessage.isRequestJD = true;
		transferMessage.sid = sid;
		transferMessage.from = new SettingsStore(this, ChatConfig.userKey).getName();
		transferMessage.webPin = customPin;
		application.sendMessageToService(transferMessage);
		handler.postDelayed(timeoutTask, 10000L);
	}
}
