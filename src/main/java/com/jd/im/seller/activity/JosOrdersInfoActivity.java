/*
 * Lists orders and lets the user page through them and pick an order state. onCreate chooses the
 * loader from SessionManager's state. Value 1 gets an FbpOrderSearch that loads recent orders at
 * once with the state selector hidden. Any other value gets an OrderSearch plus a state dialog
 * whose layout depends on that state, and the search_type intent extra decides which state is
 * pre-checked and whether a search starts. Results reach OrdersInfoLoadCallback, and reloadList
 * rebinds the list with the next-page footer.
 */
package com.jd.im.seller.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jd.im.seller.R;
import com.jd.im.seller.adapter.OrderListAdapter;
import com.jd.im.seller.http.FbpOrderSearch;
import com.jd.im.seller.http.OrderSearch;
import com.jd.im.seller.http.OrderSearchBase;
import com.jd.im.seller.SessionManager;
import com.jd.im.seller.utils.DialogUtils;
import com.jd.im.seller.widget.QuickButtonListener;
import com.jd.im.seller.widget.SideSlideMenuView;

/**
 * 订单管理界面
 */
public class JosOrdersInfoActivity extends BaseActivity implements
		QuickButtonListener {

	OrderListAdapter pendingAdapter, orderAdapter;
	OrderSearchBase orderLoader;
	TextView titleText, timeText;
	TextView emptyText;
	View footerView, stateDialogView;
	ImageView rightButton, transferButton;
	ListView orderList;
	Animation loadingAnimation;
	OrderStateDialog stateDialog;
	private SideSlideMenuView slideMenuView;
	private View timeLayout;
	private Dialog loadingDialog = null;
	private ImageView leftButton;

	/**
	 * Ends with orderAdapter bound and footerView attached once. removeFooter runs first so
	 * repeated reloads do not stack footers; pendingAdapter is bound only briefly in between.
	 */
	final void reloadList() {
		// 重新设置适配器并加上页脚
		removeFooter();
		orderList.setAdapter(null);
		orderList.setAdapter(pendingAdapter);
		orderList.addFooterView(footerView);
		orderList.setAdapter(orderAdapter);
	}

	final void removeFooter() {
		// The count check means removeFooterView is called only when a footer is present.
		if (orderList.getFooterViewsCount() > 0) {
			orderList.removeFooterView(footerView);
		}
	}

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
		finish();
	}

	protected void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	void showTimeText(String text){
		// Null or empty text is ignored and the old label stays. Text longer than seven characters
		// is cut to seven and followed by two dots, so a ten-character label becomes nine
		// characters.
		if(!TextUtils.isEmpty(text)){
			if(text.length()>7){
				timeText.setText(text.substring(0,7)+"..");
			}else{
				timeText.setText(text);
			}
		}
	}

	protected void showLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		} else {
			loadingDialog = DialogUtils.showLoadingDialog(this, "正在加载数据...");
			loadingDialog
					.setOnCancelListener(new OrdersInfoCancelListener(this));
		}
		loadingDialog.show();
	}
	
	boolean isTimeTextEqual(String text){
		boolean result = false;
		// Applies the same seven-character cut as showTimeText, so the comparison is against what
		// the label actually shows; null or empty input returns false.
		if(!TextUtils.isEmpty(text)){
			if(text.length()>7){
				text = text.substring(0,7)+"..";
			}
			result = timeText.getText().toString().equals(text);
		}
		return result;
	}

	protected void onRefreshHook() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_order);
		// A missing extra gives 0, which leads to the prompt text with no search started.
		int searchType = getIntent().getIntExtra( "search_type", 0);
		// Inflated with no parent; it reaches the list only through addFooterView.
		footerView = getLayoutInflater().inflate(
				R.layout.item_order_list_footview, null);
		// 侧拉菜单
		slideMenuView = (SideSlideMenuView) findViewById(R.id.slideQuickMenuView);
		slideMenuView.setMenuItemListener(this);

		timeText = (TextView) findViewById(R.id.btn_select_time_text);
		timeLayout = findViewById(R.id.btn_select_time);
		// 查询订单按钮初始化
		View queryOrderButton = findViewById(R.id.btn_go_get_order);
		queryOrderButton.setOnClickListener(new OrdersInfoSearchButtonListener(this));
		orderList = (ListView) findViewById(R.id.vListView);
		orderList.setOnItemClickListener(new OrdersInfoItemClickListener(this));
		orderAdapter = new OrderListAdapter(this);
		pendingAdapter = new OrderListAdapter(this);
		// 下一页按钮
		footerView.setOnClickListener(new OrdersInfoPageNextListener(this));
		orderList.setAdapter(orderAdapter);
		emptyText = (TextView) findViewById(R.id.tv_empty);
		emptyText.setText("暂无订单信息");
		emptyText.setTextColor(getResources().getColor(R.color.ui_style_font_color));
		// The ListView shows emptyText instead of rows whenever its adapter is empty.
		orderList.setEmptyView(emptyText);
		// Rotates about the view's own centre, one full turn per 1000 ms at constant speed,
		// repeating without end.
		loadingAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		loadingAnimation.setDuration(1000);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		loadingAnimation.setRepeatMode(Animation.INFINITE);
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		rightButton = (ImageView) findViewById(R.id.title_right_btn);
		leftButton = (ImageView) findViewById(R.id.title_left_btn2);
		leftButton.setVisibility(View.INVISIBLE);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("订单管理");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.titlebar_right_btn_msgcenter_seletor);
		rightButton.setOnClickListener(new OrdersInfoCloseListener(this));

		transferButton = (ImageView) findViewById(R.id.title_transfer_btn);
		transferButton.setImageResource(R.drawable.titlebar_right_btn_platform_seletor);
		transferButton.setOnClickListener(new OrdersInfoRefreshListener(this));
		// 初始化订单加载监听类
		OrdersInfoLoadCallback orderLoadCallback =
				new OrdersInfoLoadCallback(this);
		// 查询并根据查询结果处理UI
		if (1 == SessionManager.getInstance().state) {
			timeLayout.setVisibility(View.GONE);
			orderLoader = new FbpOrderSearch();
			orderLoader.setListener(orderLoadCallback);
			showLoading();
			orderLoader.searchRecent();
		} else {
			orderLoader = new OrderSearch();
			orderLoader.setListener(orderLoadCallback);
			timeLayout.setOnClickListener(new OrdersInfoFilterMenuListener(this));
			// The same state value picks the state dialog's layout: 0 and 10 each have their own,
			// 2 and 5 share one, and every other value uses the default.
			if (SessionManager.getInstance().state == 0) {
				stateDialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.order_state_select_dialog_sop, null);
			} else if (10 == SessionManager.getInstance().state) {
				stateDialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.order_state_select_dialog_sop_overseas, null);
			} else if(2 == SessionManager.getInstance().state
					|| 5 == SessionManager.getInstance().state) {
				stateDialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.order_state_select_dialog_lpb_sopl, null);
			} else {
				stateDialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.order_state_select_dialog, null);
			}
			// Built after stateDialogView is inflated, since the dialog is created with this
			// activity, which holds that view.
			stateDialog = new OrderStateDialog(this, this, R.style.order_dialog_style);
			
			// The radio ids do not follow the search type numbers: type 1 checks order_state_0,
			// type 2 checks order_state_2 and type 3 checks order_state_1. The checked button's
			// text becomes the label.
			if(searchType == 0){
				showTimeText("请选择订单状态");
			} else if(1 == searchType){
				RadioButton rb = (RadioButton)stateDialogView.findViewById(R.id.order_state_0);
				rb.setChecked(true);
				showTimeText(rb.getText().toString());
				
				showLoading();
				orderLoader.searchPending();
			}else if(2 == searchType){
				RadioButton rb = (RadioButton)stateDialogView.findViewById(R.id.order_state_2);
				rb.setChecked(true);
				showTimeText(rb.getText().toString());
				
				showLoading();
				orderLoader.searchAll();
			}else if(3 == searchType){
				RadioButton rb = (RadioButton)stateDialogView.findViewById(R.id.order_state_1);
				rb.setChecked(true);
				showTimeText(rb.getText().toString());
				
				showLoading();
				orderLoader.searchRecent();
			}else{
				showTimeText("请选择订单状态");
			}
		}

	}
}
