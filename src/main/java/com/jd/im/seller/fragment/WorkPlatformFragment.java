/*
 * Dashboard fragment showing the signed-in user's name, shop group and the count of orders waiting
 * for delivery, with tiles that open order and operation screens. On view creation it takes
 * userEntity from the hosting SlideMenuActivity, wires OrderCountHandler to its OrderSearch, and
 * searches with the refresh animation if a token exists and SessionManager state is not 1. The
 * handler writes the total into orderCount and the count view; refreshUserInfo redraws name, group
 * and count on resume and on events 27, 32 and 33. State 1 hides the pending-order tile and makes
 * refreshOrders skip the search.
 */
package com.jd.im.seller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.MessageHandler;
import com.jd.im.seller.R;
import com.jd.im.seller.SessionManager;
import com.jd.im.seller.activity.JosOperationStateInfoActivity;
import com.jd.im.seller.activity.JosOrdersInfoActivity;
import com.jd.im.seller.activity.SlideMenuActivity;
import com.jd.im.seller.entity.UserEntity;
import com.jd.im.seller.http.OAuthTokenRequest;
import com.jd.im.seller.http.OrderSearch;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.utils.Logger;

public class WorkPlatformFragment extends Fragment implements View.OnClickListener, MessageHandler {

	private final String TAG = WorkPlatformFragment.class.getSimpleName();

	private UserEntity userEntity;

	private BaseApplication application;

	private LinearLayout pendingOrderLayout;// 待处理订单

	private LinearLayout stateOperationLayout;// 经营概况

	private LinearLayout orderQueryTrackLayout;// 订单查询与追踪

	private TextView waitingDeliveryCountView;// 待发货数量

	private TextView userNameView;// 真实姓名

	private TextView shopNameView;// 所属店铺

	/**
	 * Last total from the order search; written by OrderCountHandler and redrawn by
	 * refreshUserInfo.
	 */
	int orderCount;

	SlideMenuActivity activity;

	/**
	 * One OrderSearch per fragment, so the listener set in onCreateView receives the results of
	 * both the first search and refreshOrders.
	 */
	private OrderSearch orderManager = new OrderSearch();

	void setWaitingDeliveryCount(int count) {

		// Appending "" turns the count into text; TextView.setText(int) would treat the number as
		// a string resource id.
		this.waitingDeliveryCountView.setText(count + "");
	}

	/**
	 * 刷新用户信息
	 */
	private void refreshUserInfo() {
		// Needs userEntity, which onCreateView copies only when an activity is attached.
		userNameView.setText(userEntity.name);
		shopNameView.setText(userEntity.getGroup());
		setWaitingDeliveryCount(orderCount);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.workplatform_fragment_layout,
				container, false);
		application = BaseApplication.getInstance();
		application.registerMessageHandler(this);
		activity = (SlideMenuActivity) getActivity();
		if (activity != null) {
			userEntity = activity.userEntity;
		}
		initViews(view);
		// The listener is set before searchAll so the first result has a receiver.
		orderManager.setListener(new OrderCountHandler(this));
		// With no token or with state 1, no search runs and the count shows orderCount's default
		// of 0.
		if (OAuthTokenRequest.hasToken()
				&& 1 != SessionManager.getInstance().state) {
			activity.startRefreshAnimation();
			orderManager.searchAll();
		}
		return view;
	}

	@Override
	public void onHandlerMessageInThread(BaseMessage message, int eventId) {
		switch (eventId) {
		case 27:
		case 32:
			refreshUserInfo();
			break;
		case 33:
			refreshUserInfo();
			break;

		default:
			break;
		}
	}

	public void initViews(View rootView) {
		userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
		shopNameView = (TextView) rootView.findViewById(R.id.tv_shop_name);
		pendingOrderLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_pending_order_layout);
		pendingOrderLayout.setOnClickListener(this);
		// State 1 hides the pending-order tile; the other two tiles stay visible.
		if (1 == SessionManager.getInstance().state) {
			pendingOrderLayout.setVisibility(View.GONE);
		}
		stateOperationLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_state_operation_layout);
		stateOperationLayout.setOnClickListener(this);
		orderQueryTrackLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_order_query_track_layout);
		orderQueryTrackLayout.setOnClickListener(this);

		waitingDeliveryCountView = (TextView) rootView
				.findViewById(R.id.tv_waiting_delivery_order_number);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		Logger.info(TAG, "onStart()---->");
		super.onStart();
	}

	@Override
	public void onResume() {
		Logger.info(TAG, "onResume()--->");
		refreshUserInfo();
		super.onResume();
	}

	@Override
	public void onPause() {
		Logger.info(TAG, "onPause()--->");
		super.onPause();
	}

	@Override
	public void onStop() {
		Logger.info(TAG, "onStop()---->");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Logger.info(TAG, "onDestroy()--->");
		if (application != null) {
			application.unregisterMessageHandler(this);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_pending_order_layout:// 待处理订单
			// Each tile first checks for a token and, when it is missing, only shows a toast.
			if (!OAuthTokenRequest.hasToken()) {
				Toast.makeText(getActivity(), "获取令牌失败,不能查询订单数据...",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent orderHandleIntent = new Intent(activity,
					JosOrdersInfoActivity.class);
			// The pending-order tile passes search_type 2; the query tile below passes 0 to the
			// same activity.
			orderHandleIntent.putExtra("search_type", 2);
			startActivity(orderHandleIntent);
			break;

		case R.id.ll_order_query_track_layout:// 订单查询与追踪
			if (!OAuthTokenRequest.hasToken()) {
				Toast.makeText(getActivity(), "获取令牌失败,不能查询订单数据...",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent orderSearchTrackedInent = new Intent(activity,
					JosOrdersInfoActivity.class);
			orderSearchTrackedInent.putExtra("search_type", 0);
			startActivity(orderSearchTrackedInent);
			break;

		case R.id.ll_state_operation_layout:// 经营概况
			if (!OAuthTokenRequest.hasToken()) {
				Toast.makeText(getActivity(), "获取令牌失败,不能查看经营概况...",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(activity,
					JosOperationStateInfoActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void refreshOrders() {
		// In state 1 no search runs, so OrderCountHandler is never called and the animation is
		// stopped here; nothing happens if the fragment is detached.
		if (1 != SessionManager.getInstance().state) {
			orderManager.searchAll();
		} else {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "刷新完成...", Toast.LENGTH_SHORT)
						.show();
				activity.stopRefreshAnimation();
			}
		}
	}
}
