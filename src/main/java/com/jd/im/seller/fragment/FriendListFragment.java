package com.jd.im.seller.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Toast;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.MessageHandler;
import com.jd.im.seller.R;
import com.jd.im.seller.adapter.FriendFilterAdapter;
import com.jd.im.seller.adapter.FriendListAdapter;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.UserEntity;
import com.jd.im.seller.entity.UserGroup;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.message.PresenceWaiterMessage;
import com.jd.im.seller.utils.DisplayUtils;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.widget.PullDownListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendListFragment extends Fragment implements View.OnClickListener, MessageHandler {
    private static final String TAG = FriendListFragment.class.getSimpleName();

    private List groupNames = new ArrayList();
    private List onlineFriends = new ArrayList();
    private List searchableFriends = new ArrayList();

    private List groups;

    private List allFriends;

    private FriendListAdapter friendAdapter;

    PullDownListView friendListView;

    private ImageView clearSearchButton;

    AutoCompleteTextView searchView;
    FriendFilterAdapter searchAdapter;

    BaseApplication app;
    Handler handler = new Handler();
    Runnable refreshTimeoutTask = new RefreshFailedRunnable(this);

    private void buildGroups(List users) {
        groups = new ArrayList();
        //如果除在线好友外没有其他分组，那全部分配给缺省的分组
        if (groupNames == null || groupNames.size() <= 1) {
            groupNames.add("我的同事");
            List<UserEntity> members = new ArrayList<UserEntity>();
            UserGroup group = new UserGroup((String) groupNames.get(groupNames.size() - 1), members);
            searchableFriends.clear();
            for (UserEntity user : (List<UserEntity>) users) {
                members.add(user);
                searchableFriends.add(user);
            }
            groups.add(group);
            return;
        }

        for (String groupName : (List<String>) groupNames) {
            List members = new ArrayList();
            UserGroup group = new UserGroup(groupName, members);
            group.offlineCount = SellerDbHelper.getInstance().getAllFriendCount(groupName);
            group.onlineCount = SellerDbHelper.getInstance().getOnlineFriendCount(groupName);
            Logger.debug(TAG, group.offlineCount + "/" + group.onlineCount);

            if (getString(R.string.friends_online).equals(groupName)) {
                group.unreadCount = 0;
                onlineFriends.clear();
                searchableFriends.clear();
                for (UserEntity user : (List<UserEntity>) users) {
                    if ( user.presence != 0) {
                        members.add(user);
                        onlineFriends.add(user);
                    }
                    searchableFriends.add(user);
                }
            } else {
                group.unreadCount = 1;
                for (UserEntity user : (List<UserEntity>) users) {
                    if ( groupName.equals(user.getGroup())) {
                        members.add(user);
                    }
                }
            }
            groups.add(group);
        }
    }

    private void initViews(View view) {
        searchView = (AutoCompleteTextView) view.findViewById(R.id.actv_friends_search);
        searchAdapter = new FriendFilterAdapter(getActivity(), searchableFriends);
        searchView.setAdapter(searchAdapter);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        DisplayUtils.getDisplaySize(display, displaySize);
        searchView.setDropDownHeight(displaySize.x);
        searchView.setThreshold(1);
        searchView.setOnFocusChangeListener(new SearchFocusListener(this));
        searchView.setOnItemClickListener(new SearchItemClickListener(this));
        clearSearchButton = (ImageView) view.findViewById(R.id.iv_friend_search_del);
        clearSearchButton.setOnClickListener(new ClearSearchListener(this));

        friendListView = (PullDownListView) view.findViewById(R.id.friend_listview);
        friendAdapter = new FriendListAdapter(getActivity(), groups);
        friendListView.setAdapter(friendAdapter);

        friendListView.setGroupIndicator(null);
        friendListView.setDivider(null);
        friendListView.setFocusable(true);
        friendListView.setonRefreshListener(new PullRefreshListener(this));
        friendListView.setOnGroupExpandListener(new GroupExpandListener(this));
        friendListView.setOnGroupCollapseListener(new GroupCollapseListener(this));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void loadFriends(boolean recreate) {
        if (groupNames != null) {
            groupNames.clear();
        } else {
            groupNames = new ArrayList();
        }

        if (recreate) {
            if (allFriends != null) {
                allFriends.clear();
            }
            allFriends = SellerDbHelper.getInstance().getAllUsers();
            if (allFriends != null) {
                Collections.sort(allFriends);
            }
        }

        groupNames.add(getString(R.string.friends_online));
        groupNames.addAll(SellerDbHelper.getInstance().getGroupNames());
        buildGroups(allFriends);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = BaseApplication.getInstance();
        app.registerMessageHandler(this);
        View rootView = inflater.inflate(R.layout.friend_list, container, false);
        loadFriends(true);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onHandlerMessageInThread(BaseMessage message, int msgType) {
        switch (msgType) {
            case 17:
                if (message != null) {
                    handler.removeCallbacks(refreshTimeoutTask);
                    loadFriends(true);
                    if (friendAdapter != null) {
                        friendAdapter.setGroups(groups);
                        friendAdapter.notifyDataSetChanged();
                    }
                    friendListView.refreshComplete();
                    Toast.makeText(getActivity(), "刷新成功", Toast.LENGTH_SHORT).show();
                }
                break;

            case 23:
                PresenceWaiterMessage pwm = (PresenceWaiterMessage) message;
                if (pwm != null) {
                    boolean dirty = false;
                    for (UserEntity user : (List<UserEntity>) allFriends) {
                        if (user.pin.equals(pwm.waiterName) && user.presence != pwm.state) {
                            user.presence = pwm.state;
                            dirty = true;
                            break;
                        }
                    }

                    if (dirty) {
                        Collections.sort(allFriends);
                        loadFriends(false);
                        friendAdapter.setGroups(groups);
                        friendAdapter.notifyDataSetChanged();
                        friendListView.refreshComplete();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        loadFriends(true);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy()--->");
        if (app != null) {
            app.unregisterMessageHandler(this);
        }
        super.onDestroy();
    }
}
