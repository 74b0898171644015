/*
 * Shows a shop's operating statistics for a chosen day, week or month through one
 * OperationStateLoader whose result listener is installed in initViews. onCreate binds the views
 * and then starts a day query for dayCalendar. Tapping a tab either opens a day or month picker,
 * built with dayDateListener or monthDateListener, or, for the week tab, sends a request at once.
 * Each query hides the result area, shows the shared loading dialog, sets the loader's timeId
 * string and calls requestByType with the loader's own type code. fillStatistics copies stateData
 * into the thirteen metric TextViews.
 */
package com.jd.im.seller.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.im.seller.R;
import com.jd.im.seller.SessionManager;
import com.jd.im.seller.http.OAuthTokenRequest;
import com.jd.im.seller.shopsales.OperationStateLoader;
import com.jd.im.seller.operation.DwsJosShopSalesResponse;
import com.jd.im.seller.utils.DateUtils;
import com.jd.im.seller.utils.DialogUtils;
import com.jd.im.seller.widget.QuickButtonListener;
import com.jd.im.seller.widget.QueryDatePickerDialog;
import com.jd.im.seller.widget.SideSlideMenuView;
import com.jd.im.seller.widget.YearMonthPickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 经营概况界面
 */
public class JosOperationStateInfoActivity extends BaseActivity implements
		View.OnClickListener, QuickButtonListener {
	
	String tag = JosOperationStateInfoActivity.class.getSimpleName();

	/**
	 * scrollView wraps the metric views and noDataText is the message shown in their place; both
	 * start hidden and are hidden again before each query.
	 */
	View scrollView;
	TextView noDataText;

	/**
	 * Labels for the selected day and month, written as yyyy-MM-dd and yyyy-MM.
	 */
	private TextView dayText;
	private TextView monthText;
	private TextView tvOnlineProductNum; // 在售商品数
	private TextView tvOnlineCount; // 在营商品数
	private TextView tvUv; // UV
	private TextView tvPv; // PV
	private TextView tvOrdQtty; // 下单量
	private TextView tvOrdProductNum; // 下单商品数
	private TextView tvOrdAmount; // 下单金额
	private TextView tvOrdCustNum; // 下单客户数
	private TextView tvAvgOrdPrice; // 客单金额
	private TextView tvAvgCustPrice; // 客 户 单 价
	private TextView tvAvgCustOrdNum; // 客户单量
	private TextView tvCustRate; // 客户转化率
	private TextView tvOrdRate; // 成 交 转 化 率
	
	/**
	 * One loader serves the day, week and month queries. Each query sets timeId first, then
	 * calls requestByType() with a type code, so the last request decides what the listener gets.
	 */
	OperationStateLoader stateLoader = new OperationStateLoader();
	/**
	 * Latest response; fillStatistics does nothing while it is null.
	 */
	DwsJosShopSalesResponse stateData;
	/**
	 * Created by the first showLoading call and reused by every later query.
	 */
	private Dialog loadingDialog = null;
	/**
	 * Built with this activity so a date chosen in a picker can be handed back to it; both
	 * listeners go to the picker constructors in initViews and onClick.
	 */
	private DatePickerDialog.OnDateSetListener dayDateListener = new DayDateSetListener(
			this);
	private DatePickerDialog.OnDateSetListener monthDateListener = new MonthDateSetListener(
			this);

	/** 日、月查询所用的日期 */
	Calendar dayCalendar = DateUtils.getDayCalendar();
	Calendar monthCalendar = DateUtils.getMonthCalendar();

	/**
	 * Set once in initViews from the same Date, so both describe the same instant.
	 */
	String todayDateString, currentMonthString;
	/**
	 * Set to TYPE_DAY when the day tab is tapped.
	 */
	private int selectedDateType;
	private SideSlideMenuView slideMenuView;
	private ImageView rightButton;
	private TextView titleText;
	private ImageView leftButton;
	private QueryDatePickerDialog dayPickerDialog;
	private YearMonthPickerDialog monthPickerDialog;
	private View daySelectLayout;
	private View weekSelectLayout;
	private View monthSelectLayout;
	private View weekComments;
	private View monthDialogView;
	
	/** 日、周、月选择tab */
	private final int TAB_DAY = 1;
	private final int TAB_WEEK = 2;
	private final int TAB_MONTH = 3;

	private final String ERROR_KEY = "operation_state_error";
	private final String weekLimitMessage = "当前仅支持查询上一月及以前的运营数据";
	private final String dayLimitMessage = "当前仅支持查询上一日及以前的运营数据";
	private final String emptyMessage = "暂无数据...";
	private final String loadFailMessage = "查询失败...";
	/**
	 * These values feed selectedDateType and differ from the loader's numbering, where 0 is month,
	 * 1 is week and 2 is day.
	 */
	private final int TYPE_DAY = 1;
	private final int TYPE_WEEK = 2;
	private final int TYPE_MONTH = 3;
	private final int TYPE_ALL = 4;
	private final int TYPE_CUSTOM = 5;

	private final int MSG_LOAD = 16;

	@SuppressLint("HandlerLeak")
	Handler handler = new OperationStateHandler(this);

	/**
	 * 切换选中的tab
	 */
	private void switchTab(int tab) {
		// Paints the chosen tab blue and the other two white, shows the week note only on the week
		// tab and hides the result area. Only the week case shows the loading dialog, because
		// showDayTab and showMonthTab call showLoading themselves right after switchTab.
		switch (tab) {
		case TAB_DAY:
			daySelectLayout
					.setBackgroundColor(getResources().getColor(
							R.color.ui_theme_poorthinblue));
			monthSelectLayout.setBackgroundColor(getResources().getColor(
					R.color.color_bai));
			weekSelectLayout.setBackgroundColor(getResources().getColor(
					R.color.color_bai));
			weekComments.setVisibility(View.GONE);
			hideScrollAndNoData();
			break;
		case TAB_WEEK:
			daySelectLayout.setBackgroundColor(getResources().getColor(
					R.color.color_bai));
			monthSelectLayout.setBackgroundColor(getResources().getColor(
					R.color.color_bai));
			weekSelectLayout.setBackgroundColor(getResources().getColor(
					R.color.ui_theme_poorthinblue));
			weekComments.setVisibility(View.VISIBLE);
			hideScrollAndNoData();
			showLoading();
			break;
		case TAB_MONTH:
			daySelectLayout.setBackgroundColor(getResources().getColor(
					R.color.color_bai));
			monthSelectLayout.setBackgroundColor(getResources().getColor(
					R.color.ui_theme_poorthinblue));
			weekSelectLayout.setBackgroundColor(getResources().getColor(
					R.color.color_bai));
			weekComments.setVisibility(View.GONE);
			hideScrollAndNoData();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示默认的日期文本
	 */
	@SuppressLint("SimpleDateFormat")
	private void updateDayText() {
		// Reads a fresh default from DateUtils rather than the dayCalendar field, so a day picked
		// later is not shown by this method; showDayTab sets dayText for that.
		Date date = DateUtils.getDayCalendar().getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dayText.setText(dateFormat.format(date));
	}

	@SuppressLint("SimpleDateFormat")
	private void updateMonthText() {
		Date date = DateUtils.getMonthCalendar().getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
		monthText.setText(dateFormat.format(date));
	}

	private void hideScrollAndNoData() {
		scrollView.setVisibility(View.GONE);
		noDataText.setVisibility(View.GONE);
	}

	/**
	 * 初始化时加载日数据
	 */
	@SuppressLint("SimpleDateFormat")
	private void loadInitialData() {
		showLoading();
		hideScrollAndNoData();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Same yyyy-MM-dd pattern as dayText: four-digit year, then two-digit month and day,
		// joined by hyphens.
		stateLoader.timeId = dateFormat.format(dayCalendar.getTime());
		// 2: 按日查询
		stateLoader.requestByType(2);
	}

	@SuppressLint("SimpleDateFormat")
	final void showMonthTab() {
		// 1.更新TAB
		switchTab(TAB_MONTH);
		// One formatter serves both the label and timeId, so the shown month and the queried month
		// are always the same yyyy-MM string.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
		monthText.setText(dateFormat.format(monthCalendar.getTime()));
		showLoading();
		// 2.加载数据
		stateLoader.timeId = dateFormat.format(monthCalendar.getTime());
		// 0: 按月查询
		stateLoader.requestByType(0);
	}

	@SuppressLint("SimpleDateFormat")
	final void showDayTab() {
		// 1.更新TAB
		switchTab(TAB_DAY);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dayText.setText(dateFormat.format(dayCalendar.getTime()));
		showLoading();
		// 2.加载数据
		stateLoader.timeId = dateFormat.format(dayCalendar.getTime());
		// 2: 按日查询
		stateLoader.requestByType(2);
	}

	@Override
	public void QuickButtonOnClick(View button) {
		// Stores in the static SlideMenuActivity.selectedTab which tab that screen should open
		// with, then finishes. An unrecognised id leaves selectedTab unchanged but still finishes.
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

	@SuppressLint("SimpleDateFormat")
	public void initViews() {
		Date date = new Date();
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		todayDateString = simpleDate.format(date);
		simpleDate = new SimpleDateFormat("yyyy-MM");
		currentMonthString = simpleDate.format(date);
		scrollView = findViewById(R.id.scroll_view);
		scrollView.setVisibility(View.GONE);
		noDataText = (TextView) findViewById(R.id.tv_no_data);
		noDataText.setVisibility(View.GONE);
		slideMenuView = (SideSlideMenuView) findViewById(R.id.slideQuickMenuView);
		slideMenuView.setMenuItemListener(this);
		// Replaces the shared static token only when one is stored for the current session id; an
		// empty result keeps whatever token is already set.
		String accesstoken = OAuthTokenRequest.loadToken(this, SessionManager.getInstance().getSid());
		if(!TextUtils.isEmpty(accesstoken)){
			OAuthTokenRequest.accessToken = accesstoken;
		}

		// Installed here, before onCreate calls loadInitialData, so the first day result has a
		// listener to reach.
		stateLoader.setListener(new OperationStateResultListener(this));
		daySelectLayout = findViewById(R.id.ll_select_day);
		daySelectLayout.setOnClickListener(this);
		// The day tab starts highlighted to match the day query that loadInitialData starts.
		daySelectLayout.setBackgroundColor(getResources().getColor(
				R.color.ui_theme_poorthinblue));
		weekSelectLayout = findViewById(R.id.ll_select_week);
		weekSelectLayout.setOnClickListener(this);
		weekComments = findViewById(R.id.tv_week_coments);
		weekComments.setVisibility(View.GONE);
		monthSelectLayout = findViewById(R.id.ll_select_month);
		monthSelectLayout.setOnClickListener(this);
		monthText = (TextView) findViewById(R.id.btn_select_month_text);
		updateMonthText();
		// The picker gets year, month and day as plain ints, so it opens on dayCalendar's value at
		// this moment; Calendar.MONTH counts from zero.
		if (dayPickerDialog == null) {
			dayPickerDialog = new QueryDatePickerDialog(
					JosOperationStateInfoActivity.this, dayDateListener,
					dayCalendar.get(Calendar.YEAR),
					dayCalendar.get(Calendar.MONTH),
					dayCalendar.get(Calendar.DAY_OF_MONTH));
			dayPickerDialog
					.setDialogListener(new DayPickerBackListener(this));
		}

		dayText = (TextView) findViewById(R.id.btn_select_day_text);
		updateDayText();

		if (monthPickerDialog == null) {
			monthPickerDialog = new YearMonthPickerDialog(
					JosOperationStateInfoActivity.this, monthDateListener,
					monthCalendar.get(Calendar.YEAR),
					monthCalendar.get(Calendar.MONTH),
					monthCalendar.get(Calendar.DAY_OF_MONTH));
			monthPickerDialog.setBackPressListener(new MonthPickerBackListener(this));
		}

		rightButton = (ImageView) findViewById(R.id.title_right_btn);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("经营概况");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.titlebar_right_btn_msgcenter_seletor);
		rightButton.setOnClickListener(new FinishOnClickListener(this));
		leftButton = (ImageView) findViewById(R.id.title_left_btn);
		leftButton.setVisibility(View.INVISIBLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so it is not attached to the screen here.
		monthDialogView = inflater.inflate(
				R.layout.operation_state_select_month_dialog, null);
		tvOnlineProductNum = (TextView) findViewById(R.id.tv_onlProNum);
		tvOnlineCount = (TextView) findViewById(R.id.tv_onlCount);
		tvUv = (TextView) findViewById(R.id.tv_uv);
		tvPv = (TextView) findViewById(R.id.tv_pv);
		tvOrdQtty = (TextView) findViewById(R.id.tv_ordQtty);
		tvOrdProductNum = (TextView) findViewById(R.id.tv_ordProNum);
		tvOrdAmount = (TextView) findViewById(R.id.tv_ordAmount);
		tvOrdCustNum = (TextView) findViewById(R.id.tv_ordCustNum);
		tvAvgOrdPrice = (TextView) findViewById(R.id.tv_avgOrdPrice);
		tvAvgCustPrice = (TextView) findViewById(R.id.tv_avgCustPrice);
		tvAvgCustOrdNum = (TextView) findViewById(R.id.tv_avgCustOrdNum);
		tvCustRate = (TextView) findViewById(R.id.tv_custRate);
		tvOrdRate = (TextView) findViewById(R.id.tv_ordRate);
	}

	public void fillStatistics() {
		// With no response yet, the previous figures stay in place; each value becomes text by
		// concatenation with an empty string.
		if (stateData != null) {
			tvOnlineProductNum.setText(stateData.onlProNum + "");
			tvOnlineCount.setText(stateData.onlCount + "");
			tvUv.setText(stateData.uv + "");
			tvPv.setText(stateData.pv + "");
			tvOrdQtty.setText(stateData.ordQtty + "");
			tvOrdProductNum.setText(stateData.ordProNum + "");
			tvOrdAmount.setText(stateData.ordAmount + "");
			tvOrdCustNum.setText(stateData.ordCustNum + "");
			tvAvgOrdPrice.setText(stateData.avgOrdPrice + "");
			tvAvgCustPrice.setText(stateData.avgCustPrice + "");
			tvAvgCustOrdNum.setText(stateData.avgCustOrdNum + "");
			tvCustRate.setText(stateData.custRate + "");
			tvOrdRate.setText(stateData.ordRate + "");
		}
	}

	protected void dismissLoading() {
		// Does nothing if no loading dialog was ever created.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	protected void showLoading() {
		// An existing dialog is dismissed and shown again rather than rebuilt, so its cancel
		// listener is attached only once per activity.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		} else {
			loadingDialog = DialogUtils.showLoadingDialog(this, "正在加载数据...");
			loadingDialog
					.setOnCancelListener(new OperationStateCancelListener(this));
		}
		loadingDialog.show();
	}

	protected void onRefreshHook() {
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_select_day:
			selectedDateType = TYPE_DAY;
			// This only runs if the field is still null, and it attaches
			// LateDayPickerBackListener rather than the listener used in initViews.
			if (dayPickerDialog == null) {
				dayPickerDialog = new QueryDatePickerDialog(
						JosOperationStateInfoActivity.this, dayDateListener,
						dayCalendar.get(Calendar.YEAR),
						dayCalendar.get(Calendar.MONTH),
						dayCalendar.get(Calendar.DAY_OF_MONTH));
				dayPickerDialog
						.setDialogListener(new LateDayPickerBackListener(this));
			}
			dayPickerDialog.show();
			return;
		case R.id.ll_select_week:
			// 加载周数据
			switchTab(TAB_WEEK);
			stateLoader.timeId = DateUtils.getWeekQueryDate();
			// 1: 按周查询
			stateLoader.requestByType(1);
			return;
		case R.id.ll_select_month:
			// The dialog built in initViews is normally reused; the chosen month is delivered to
			// monthDateListener.
			if (this.monthPickerDialog == null) {
				monthPickerDialog = new YearMonthPickerDialog(
						JosOperationStateInfoActivity.this, monthDateListener,
						monthCalendar.get(Calendar.YEAR),
						monthCalendar.get(Calendar.MONTH),
						monthCalendar.get(Calendar.DAY_OF_MONTH));
				monthPickerDialog.setBackPressListener(new LateMonthPickerBackListener(this));
			}
			monthPickerDialog.show();
			return;
		default:
			return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews, since every findViewById call there depends on
		// it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operation_state_activity);
		initViews();
		loadInitialData();
	}

}
