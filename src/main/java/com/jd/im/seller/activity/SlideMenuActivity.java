/*
 * Main screen after login. A TabHost only chooses which of five fragments, all added once to one
 * container, is shown, and the title's text and buttons change with the tab. onCreate finds the
 * current user, loads or requests the order platform token, then builds the views and fragments.
 * onResume restores the tab kept in the static selectedTab and redraws the chat badge and the
 * network banner. Handler messages update the same two, and the refreshing flag keeps the refresh
 * icon's spin in step with token requests and order refreshes, whichever tab is showing.
 */
package com.jd.im.seller.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.R;
import com.jd.im.seller.SessionManager;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.UserEntity;
import com.jd.im.seller.fragment.FriendListFragment;
import com.jd.im.seller.fragment.MessageCenterFragment;
import com.jd.im.seller.fragment.RecentChatFragment;
import com.jd.im.seller.fragment.SettingsFragment;
import com.jd.im.seller.fragment.WorkPlatformFragment;
import com.jd.im.seller.http.OAuthTokenRequest;
import com.jd.im.seller.message.ReadNoticeMessage;
import com.jd.im.seller.message.ServerMessage;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.NetworkStatusManager;

/**
 * The screen after login, with four tabs: 1 work platform, 2 chat (recent conversations,
 * or the colleague list through the title's left button), 3 messages, 4 more (settings). The tab
 * bar only switches the fragments shown in the container above it.
 */
public class SlideMenuActivity extends BaseFragmentActivity implements View.OnClickListener,
        TabHost.OnTabChangeListener {

    final String TAG = SlideMenuActivity.class.getSimpleName();

    /**
     * Tab shown when this screen comes to the front: 1 work platform, 2 chat, 3 messages, 4 more.
     * The quick menu of the order screens sets it before starting this screen.
     */
    public static int selectedTab = 1;

    /** 当前登录用户 */
    public UserEntity userEntity;

    WorkPlatformFragment platformFragment;
    /**
     * Package-private because SlideMenuClearDataListener reads its conversations and adapter
     * directly.
     */
    RecentChatFragment chatFragment;
    private FriendListFragment friendFragment;
    private MessageCenterFragment messageFragment;
    private SettingsFragment settingsFragment;

    private TabHost tabHost;
    /**
     * Only the chat tab's badge is kept; the badges addTab makes for the other tabs are dropped
     * and stay hidden.
     */
    private TextView chatBadge;

    private TextView titleText;
    private Button titleLeftButton;
    private ImageView titleRightButton;

    /**
     * Banner and its text that NetworkStatusManager fills from a status code; a sent read notice
     * hides the banner directly.
     */
    private View networkBreakView;
    private TextView networkStatusText;

    /** The chat tab shows the colleague list instead of the conversations. */
    private boolean showFriends = false;
    /** A refresh of the work platform runs; its title button turns while that tab is shown. */
    private boolean refreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide_menu_activity);
        // application comes from BaseFragmentActivity. Registering routes handler messages to
        // onHandlerMessageInThread until onDestroy unregisters it.
        application = BaseApplication.getInstance();
        application.addActivity(this);
        application.registerMessageHandler(this);

        // The session's user comes first and the database copy is the fallback. If both are null,
        // requestToken later hits userEntity.password and only logs the NullPointerException.
        userEntity = SessionManager.getInstance().getCurrentUser();
        if (userEntity == null) {
            userEntity = SellerDbHelper.getInstance().getCurrentUser();
        }
        application.initSession();

        // The token must be known before the platform fragment builds its view, which searches
        // the orders only when a token exists.
        String token = OAuthTokenRequest.loadToken(this, SessionManager.getInstance().getSid());
        // A null or empty stored token leaves OAuthTokenRequest.accessToken as it was, so a token
        // already held there still counts.
        if (!TextUtils.isEmpty(token)) {
            OAuthTokenRequest.accessToken = token;
        }
        // This runs before initViews, so startRefreshAnimation finds titleRightButton null and
        // only sets refreshing. The spin starts later, when showTab shows tab 1 with refreshing
        // set.
        if (!OAuthTokenRequest.hasToken()) {
            requestToken();
        }

        initViews();
        initFragments();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.title_text);
        titleLeftButton = (Button) findViewById(R.id.title_left_btn);
        titleLeftButton.setOnClickListener(this);
        titleRightButton = (ImageView) findViewById(R.id.title_right_btn);
        titleRightButton.setOnClickListener(this);

        networkBreakView = findViewById(R.id.tab_network_break_setting);
        networkStatusText = (TextView) findViewById(R.id.tv_network_statu);

        // setup() is required before addTab when the TabHost is found by id instead of coming from
        // a TabActivity.
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        addTab("platform", "工作台");
        chatBadge = addTab("chat", "会话");
        addTab("message", "消息");
        addTab("more", "更多");
        // The listener is attached after all tabs exist. This matters because adding the first tab
        // selects it, and a listener set earlier would call showTab before the fragments are
        // created.
        tabHost.setOnTabChangedListener(this);
    }

    /**
     * Adds a tab whose indicator is its label with a badge in the corner; returns the badge.
     */
    private TextView addTab(String tag, String label) {
        // The indicator stacks a centered label and a corner badge in one FrameLayout.
        FrameLayout indicator = new FrameLayout(this);
        TextView labelView = new TextView(this);
        labelView.setText(label);
        labelView.setGravity(Gravity.CENTER);
        labelView.setPadding(0, 20, 0, 20);
        // Copies the indicator's state into the label, so the color list below reacts when the tab
        // is selected.
        labelView.setDuplicateParentStateEnabled(true);
        // The first matching state set wins: selected gives tab_select_color, and the empty set
        // matches every other state and gives tab_normal_color.
        labelView.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
                new int[] { getResources().getColor(R.color.tab_select_color),
                        getResources().getColor(R.color.tab_normal_color) }));
        indicator.addView(labelView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView badge = new TextView(this);
        badge.setTextColor(getResources().getColor(R.color.color_bai));
        badge.setBackgroundColor(getResources().getColor(R.color.slidemenu_badge_background));
        // The text size 10 is in sp, while the padding values are raw pixels.
        badge.setTextSize(10);
        badge.setPadding(6, 0, 6, 0);
        badge.setVisibility(View.GONE);
        indicator.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        // Each tab's content comes from ViewTabContentFactory; what the user sees are the
        // fragments that showTab switches.
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator)
                .setContent(new ViewTabContentFactory(this)));
        return badge;
    }

    /**
     * All fragments are added once and then only shown or hidden, so each keeps its state and its
     * message handler.
     */
    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        // Fragments that survived an activity recreation are found again by tag, so a restored
        // activity does not add second copies over the old ones.
        platformFragment = (WorkPlatformFragment) fm.findFragmentByTag("platform");
        chatFragment = (RecentChatFragment) fm.findFragmentByTag("chat");
        friendFragment = (FriendListFragment) fm.findFragmentByTag("friends");
        messageFragment = (MessageCenterFragment) fm.findFragmentByTag("message");
        settingsFragment = (SettingsFragment) fm.findFragmentByTag("more");
        FragmentTransaction ft = fm.beginTransaction();
        if (platformFragment == null) {
            platformFragment = new WorkPlatformFragment();
            ft.add(R.id.fl_slide_menu_fragment_container, platformFragment, "platform");
        }
        if (chatFragment == null) {
            chatFragment = new RecentChatFragment();
            ft.add(R.id.fl_slide_menu_fragment_container, chatFragment, "chat");
        }
        if (friendFragment == null) {
            friendFragment = new FriendListFragment();
            ft.add(R.id.fl_slide_menu_fragment_container, friendFragment, "friends");
        }
        if (messageFragment == null) {
            messageFragment = new MessageCenterFragment();
            ft.add(R.id.fl_slide_menu_fragment_container, messageFragment, "message");
        }
        if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
            ft.add(R.id.fl_slide_menu_fragment_container, settingsFragment, "more");
        }
        // Everything starts hidden; the showTab call in onResume reveals the selected fragment.
        hideAll(ft);
        ft.commit();
    }

    private void hideAll(FragmentTransaction ft) {
        ft.hide(platformFragment);
        ft.hide(chatFragment);
        ft.hide(friendFragment);
        ft.hide(messageFragment);
        ft.hide(settingsFragment);
    }

    /**
     * Shows the fragment and the title buttons of tab 1 to 4.
     */
    private void showTab(int tab) {
        // Being static, the value also decides which tab a later onResume restores and which
        // branch the right title button takes in onClick.
        selectedTab = tab;
        Fragment shown;
        // Both buttons are hidden and the spin is stopped first, so each case only turns on what
        // its own tab needs.
        titleLeftButton.setVisibility(View.GONE);
        titleRightButton.setVisibility(View.GONE);
        titleRightButton.clearAnimation();
        switch (tab) {
        case 2:
            titleText.setText("会话");
            titleLeftButton.setVisibility(View.VISIBLE);
            if (showFriends) {
                titleLeftButton.setText("会话");
                shown = friendFragment;
            } else {
                titleLeftButton.setText("同事");
                // 清空会话
                titleRightButton.setImageResource(android.R.drawable.ic_menu_delete);
                titleRightButton.setVisibility(View.VISIBLE);
                shown = chatFragment;
            }
            break;
        case 3:
            titleText.setText("消息中心");
            shown = messageFragment;
            break;
        case 4:
            titleText.setText("更多");
            shown = settingsFragment;
            break;
        // Covers tab 1 and any other number.
        default:
            titleText.setText("工作台");
            // 刷新
            titleRightButton.setImageResource(android.R.drawable.ic_popup_sync);
            titleRightButton.setVisibility(View.VISIBLE);
            // Restarts the spin cleared above while a refresh is still running, for example when
            // coming back to tab 1 during a token request.
            if (refreshing) {
                animateRefreshButton();
            }
            shown = platformFragment;
            break;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Hiding all five and then showing one leaves exactly one fragment visible, whatever was
        // shown before.
        hideAll(ft);
        ft.show(shown);
        ft.commit();
    }

    @Override
    public void onTabChanged(String tabId) {
        // Tab indexes count from 0 and tab numbers from 1, so index 1 (chat) gives showTab(2).
        showTab(tabHost.getCurrentTab() + 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_btn:
            // Flips between conversations and colleagues while staying on tab 2; showTab sets the
            // matching button text and fragment.
            showFriends = !showFriends;
            showTab(2);
            break;
        case R.id.title_right_btn:
            // The right button is visible only on tab 2 (clear icon) or tab 1 (refresh icon), so
            // the else branches act only for tab 1.
            if (selectedTab == 2) {
                // The chat fragment asks before clearing all conversations.
                chatFragment.onClick(v);
            } else if (OAuthTokenRequest.hasToken()) {
                // The spin runs until stopRefreshAnimation is called.
                startRefreshAnimation();
                platformFragment.refreshOrders();
            } else {
                requestToken();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Asks for the order platform token; SlideMenuJosCallback stores it and refreshes the work
     * platform. Without a user name or password OAuthTokenRequest throws and nothing is sent.
     */
    private void requestToken() {
        try {
            // With a null userEntity this line throws before the spin starts, and the catch below
            // only logs it.
            OAuthTokenRequest tokenRequest = new OAuthTokenRequest(SessionManager.getInstance().getSid(),
                    userEntity.password);
            tokenRequest.setListener(new SlideMenuJosCallback(this));
            startRefreshAnimation();
            tokenRequest.start();
        } catch (NullPointerException e) {
            Logger.error(TAG, "获取JOS权限异常:" + e.toString());
        }
    }

    private void animateRefreshButton() {
        // A linear interpolator keeps the turn at an even speed; clearAnimation in showTab or
        // stopRefreshAnimation ends it.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.jd_dongdong_sdk_infinite_anim);
        animation.setInterpolator(new LinearInterpolator());
        titleRightButton.startAnimation(animation);
    }

    public void startRefreshAnimation() {
        refreshing = true;
        // The flag is set even off tab 1, so showTab can start the spin later. The null check
        // covers calls made before initViews.
        if (selectedTab == 1 && titleRightButton != null) {
            animateRefreshButton();
        }
    }

    public void stopRefreshAnimation() {
        refreshing = false;
        // Off tab 1, clearing the flag is enough, because showTab clears the animation on every
        // switch.
        if (selectedTab == 1 && titleRightButton != null) {
            titleRightButton.clearAnimation();
        }
    }

    /**
     * Shows the unread chat count that SessionManager.refreshSessionCount last counted.
     */
    public void updateChatBadge() {
        setBadge(chatBadge, SessionManager.totalUnread);
    }

    private void setBadge(TextView badge, int count) {
        // For example, 98 shows "98", 99 and above show "99+", and zero or a negative count hides
        // the badge.
        if (count > 0) {
            badge.setText(count < 99 ? String.valueOf(count) : "99+");
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHandlerMessageInThread(BaseMessage message, int what) {
        super.onHandlerMessageInThread(message, what);
        switch (what) {
        case 18:
        case 22:
        case 23:
            // The recount must come first, because updateChatBadge only reads the stored
            // SessionManager.totalUnread.
            SessionManager.getInstance().refreshSessionCount();
            updateChatBadge();
            break;
        case 19:
            ServerMessage serverMessage = (ServerMessage) message;
            // A null message skips the update and leaves the banner as it was.
            if (serverMessage != null) {
                // The code is stored first, so later redraws from getNetworkStatus (onResume, code
                // 4097) show the same state.
                NetworkStatusManager.getInstance().setNetworkStatus(serverMessage.code);
                NetworkStatusManager.getInstance().setNetworkStatusWidget(serverMessage.code,
                        networkBreakView, networkStatusText);
            }
            break;
        case 26:
            // The null check comes before the cast. A sent notice hides the banner and resets the
            // stored status.
            if (message != null && ((ReadNoticeMessage) message).isSent) {
                networkBreakView.setVisibility(View.GONE);
                NetworkStatusManager.getInstance().reset();
            }
            break;
        case 4097:
            // Redraws the banner from the stored status without changing it.
            NetworkStatusManager.getInstance().setNetworkStatusWidget(
                    NetworkStatusManager.getInstance().getNetworkStatus(), networkBreakView, networkStatusText);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A selectedTab outside 1 to 4 falls back to 1, so 0 or 5 open the work platform.
        int tab = (selectedTab >= 1 && selectedTab <= 4) ? selectedTab : 1;
        tabHost.setCurrentTab(tab - 1);
        // setCurrentTab notifies the listener only when the index changes, so showTab is called
        // directly to redraw the title and fragments in every case.
        showTab(tab);
        // The recount comes before the badge update, so returning to this screen shows the current
        // unread total.
        SessionManager.getInstance().refreshSessionCount();
        updateChatBadge();
        NetworkStatusManager.getInstance().setNetworkStatusWidget(
                NetworkStatusManager.getInstance().getNetworkStatus(), networkBreakView, networkStatusText);
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy()---->");
        // Ends the handler messages that registerMessageHandler started in onCreate, before the
        // activity leaves the application's list.
        application.unregisterMessageHandler(this);
        application.removeActivity(this);
        super.onDestroy();
    }
}
