/*
 * Lets the user look up orders by the id typed into searchInput and lists the results through
 * resultAdapter. initViews wires an OrderDetailRequest to OrderSearchResultListener and the search
 * button to OrderSearchButtonListener, both built with this activity. showLoading and
 * dismissLoading manage one reused loading dialog.
 */
package com.jd.im.seller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.im.seller.R;
import com.jd.im.seller.SessionManager;
import com.jd.im.seller.adapter.OrderListAdapter;
import com.jd.im.seller.http.OAuthTokenRequest;
import com.jd.im.seller.http.OrderDetailRequest;
import com.jd.im.seller.utils.DialogUtils;
import com.jd.im.seller.widget.QuickButtonListener;
import com.jd.im.seller.widget.SideSlideMenuView;

/**
 * 订单搜索
 * 
 */
public class JosOrderSearchActivity extends BaseActivity implements
		QuickButtonListener {

	private static final String TAG = JosOrderSearchActivity.class.getName();

	OrderDetailRequest searchLoader = new OrderDetailRequest();
	OrderListAdapter resultAdapter;

	TextView titleText;
	ImageView rightButton;
	EditText searchInput;
	private SideSlideMenuView slideMenuView;

	private ListView resultList;
	private Dialog loadingDialog = null;
	private ImageView leftButton;

	@Override
	public void QuickButtonOnClick(View button) {
		if (button.getId() == R.id.quickmenu_item_platform) {
			SlideMenuActivity.selectedTab = 1;
		} else if (button.getId() == R.id.quickmenu_item_chat) {
			SlideMenuActivity.selectedTab = 2;
		} else if (button.getId() == R.id.quickmenu_item_msg) {
			SlideMenuActivity.selectedTab = 3;
		} else if (button.getId() == R.id.quickmenu_item_more) {
			SlideMenuActivity.selectedTab = 4;
		}
		// The operating and order management screens only finish here. This one also starts
		// SlideMenuActivity, with selectedTab already set, before finishing.
		startActivity(new Intent(this, SlideMenuActivity.class));
		finish();
	}

	public void initViews() {
		slideMenuView = (SideSlideMenuView) findViewById(R.id.slideQuickMenuView);
		slideMenuView.setMenuItemListener(this);
		// The shared static token is replaced only when a non-empty token is stored for the
		// current session id.
		String accesstoken = OAuthTokenRequest.loadToken(this, SessionManager.getInstance().getSid());
		if(!TextUtils.isEmpty(accesstoken)){
			OAuthTokenRequest.accessToken = accesstoken;
		}
		
		searchInput = (EditText) findViewById(R.id.et_order_id);
		
		resultList = (ListView) findViewById(R.id.vListView);
		resultAdapter = new OrderListAdapter(JosOrderSearchActivity.this);
		resultList.setAdapter(resultAdapter);

		// The result listener is attached before the search button is wired, so a search started
		// by a click already has a receiver.
		searchLoader.setListener(new OrderSearchResultListener(this));
		View searchButton = findViewById(R.id.btn_search);
		searchButton.setOnClickListener(new OrderSearchButtonListener(this));
		
		leftButton = (ImageView) findViewById(R.id.title_left_btn);
		leftButton.setVisibility(View.INVISIBLE);
		rightButton = (ImageView) findViewById(R.id.title_right_btn);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("订单搜索");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.titlebar_right_btn_msgcenter_seletor);
		rightButton.setOnClickListener(new OrderSearchCloseListener(this));
	}

	protected void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	protected void showLoading() {
		// An existing dialog is reused, so the cancel listener is attached only once.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		} else {
			loadingDialog = DialogUtils.showLoadingDialog(this, "正在加载数据...");
			loadingDialog
					.setOnCancelListener(new OrderSearchCancelListener(this));
		}
		loadingDialog.show();
	}

	protected void onEmptyHook() {

	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.order_search_activity);
		initViews();
	}

}
