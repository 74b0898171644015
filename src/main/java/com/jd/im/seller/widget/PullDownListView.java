/*
 * Expandable list with a pull-to-refresh header, which is kept above the top by a negative top
 * padding equal to its measured height and revealed as the user drags down from the first item.
 * onScroll records the first visible item, and onTouchEvent drives a state machine (REFRESH_DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING) and sets the padding. updateHeader then shows
 * the arrow, spinner and tips text for the current state. Releasing in RELEASE_TO_REFRESH enters
 * REFRESHING and calls the listener; the owner must call refreshComplete to hide the header again.
 * Pull handling stays off until setonRefreshListener is called.
 */
package com.jd.im.seller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.im.seller.R;
import com.jd.im.seller.utils.DateUtils;

public class PullDownListView extends ExpandableListView implements
		AbsListView.OnScrollListener {

	private LayoutInflater inflater;

	private LinearLayout headView;

	private TextView tipsTextView;

	private TextView lastUpdatedTextView;

	private ImageView arrowImageView;

	private ProgressBar progressBar;

	/**
	 * Turns the arrow from 0 to -180 degrees around its centre in 250 ms when the pull passes the
	 * threshold.
	 */
	private RotateAnimation rotateUpAnimation;

	/**
	 * Reverse turn, from -180 back to 0 degrees in 200 ms, played when the pull drops back below
	 * the threshold.
	 */
	private RotateAnimation rotateDownAnimation;

	/**
	 * 用于保证startY的值在一个完整的touch事件中只被记录一次
	 */
	private boolean isDragging;

	/**
	 * 下拉头部回滚的距离
	 */
	private int headHeight;

	private int headWidth;

	/**
	 * 手指按下时的y坐标
	 */
	private int startY;

	/**
	 * Updated by onScroll; a drag only begins when this is 0, meaning the list is at its top.
	 */
	private int firstVisibleItem;

	/**
	 * True after the arrow has been turned up, so that returning to PULL_TO_REFRESH plays the
	 * rotate-down animation; cleared on finger up.
	 */
	private boolean isFlipped;

	/**
	 * 一共有5个状态
	 *
	 */
	private int state;

	/**
	 * 是否允许下拉刷新
	 */
	private boolean refreshEnabled;

	private OnRefreshListener refreshListener;

	/**
	 * 松开刷新
	 */
	private static final int RELEASE_TO_REFRESH = 0;

	/**
	 * 下拉刷新
	 */
	private static final int PULL_TO_REFRESH = 1;

	/**
	 * 正在刷新
	 */
	private static final int REFRESHING = 2;

	/**
	 * 刷新完成
	 */
	private static final int REFRESH_DONE = 3;

	/**
	 * 加载中，不响应下拉
	 */
	private static final int LOADING = 4;

	public PullDownListView(Context context) {
		super(context);
		initView(context);
	}

	public PullDownListView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullDownListView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Builds and measures the header, hides it, adds it as a list header and registers this view
	 * as its own scroll listener. The state starts at REFRESH_DONE with refresh disabled.
	 */
	private void initView(Context context) {
		this.inflater = LayoutInflater.from(context);

		this.headView = ((LinearLayout) this.inflater.inflate(
				R.layout.pulldownlistview_head, null));

		this.arrowImageView = ((ImageView) this.headView
				.findViewById(R.id.iv_pulldown_listview_head_arrow_ImageView));
		// 设置箭头图片的最小尺寸
		this.arrowImageView.setMinimumWidth(70);
		this.arrowImageView.setMinimumHeight(50);
		this.progressBar = ((ProgressBar) this.headView
				.findViewById(R.id.pb_pulldown_listview_head_ProgressBar));
		this.tipsTextView = ((TextView) this.headView
				.findViewById(R.id.tv_pulldown_listview_head_tips_TextView));
		this.lastUpdatedTextView = ((TextView) this.headView
				.findViewById(R.id.tv_pulldown_listview_head_last_updated_TextView));
		this.lastUpdatedTextView.setText("最近更新:"
				+ DateUtils.getCurrentDate());
		// 下拉头部管局的测量
		measureView(this.headView);
		// The measured height is both the hidden offset and the unit of the release threshold. It
		// is taken before any layout, which is why measureView runs first.
		this.headHeight = this.headView.getMeasuredHeight();
		this.headWidth = this.headView.getMeasuredWidth();
		// 将headview整体移动到顶部不可见的位置
		this.headView.setPadding(0, -1 * this.headHeight, 0, 0);
		// 立即刷新headview
		this.headView.invalidate();

		// null data and false make the header non-selectable.
		addHeaderView(this.headView, null, false);
		setOnScrollListener(this);

		// 创建一个RotateAnimation实例,通过setFadeAfter来保证垂直，不然会回摆
		this.rotateUpAnimation = new RotateAnimation(0.0F, -180.0F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		this.rotateUpAnimation.setInterpolator(new LinearInterpolator());
		this.rotateUpAnimation.setDuration(250L);
		this.rotateUpAnimation.setFillAfter(true);

		this.rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		this.rotateDownAnimation.setInterpolator(new LinearInterpolator());
		this.rotateDownAnimation.setDuration(200L);
		this.rotateDownAnimation.setFillAfter(true);

		this.state = REFRESH_DONE;
		this.refreshEnabled = false;
	}

	/**
	 * 下拉头部的测量
	 *
	 * @param view
	 */
	private void measureView(View view) {
		// A view inflated with a null parent has no layout params, so MATCH_PARENT width and
		// WRAP_CONTENT height are assumed.
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams == null)
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		int widthSpec = ViewGroup
				.getChildMeasureSpec(0, 0, layoutParams.width);
		// A fixed positive height is measured EXACTLY; otherwise the height is UNSPECIFIED, which
		// gives the header its natural height.
		int height = layoutParams.height;
		if (height > 0)
			view.measure(widthSpec,
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		else
			view.measure(widthSpec,
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}

	/**
	 * Applies the current state to the header widgets only, so the caller must set state first.
	 * RELEASE_TO_REFRESH and PULL_TO_REFRESH leave the padding to onTouchEvent, REFRESHING pins
	 * the header fully open and REFRESH_DONE hides it again.
	 */
	private void updateHeader() {
		switch (this.state) {
		case RELEASE_TO_REFRESH:
			this.arrowImageView.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.GONE);
			this.tipsTextView.setVisibility(View.VISIBLE);
			this.lastUpdatedTextView.setVisibility(View.VISIBLE);
			this.arrowImageView.clearAnimation();
			this.arrowImageView.startAnimation(this.rotateUpAnimation);
			this.tipsTextView.setText("松开刷新");
			return;
		case PULL_TO_REFRESH:
			this.progressBar.setVisibility(View.GONE);
			this.tipsTextView.setVisibility(View.VISIBLE);
			this.lastUpdatedTextView.setVisibility(View.VISIBLE);
			this.arrowImageView.clearAnimation();
			this.arrowImageView.setVisibility(View.VISIBLE);
			// The arrow is turned back down only if it was turned up, i.e. when coming back from
			// RELEASE_TO_REFRESH.
			if (this.isFlipped) {
				this.isFlipped = false;
				this.arrowImageView.clearAnimation();
				this.arrowImageView.startAnimation(this.rotateDownAnimation);
				this.tipsTextView.setText("下拉刷新");
				return;
			}
			this.tipsTextView.setText("下拉刷新");
			return;
		case REFRESHING:
			this.headView.setPadding(0, 0, 0, 0);
			this.progressBar.setVisibility(View.VISIBLE);
			this.arrowImageView.clearAnimation();
			this.arrowImageView.setVisibility(View.GONE);
			this.tipsTextView.setText("正在刷新...");
			this.lastUpdatedTextView.setVisibility(View.VISIBLE);
			return;
		case REFRESH_DONE:
			this.headView.setPadding(0, -1 * this.headHeight, 0, 0);
			this.progressBar.setVisibility(View.GONE);
			this.arrowImageView.clearAnimation();
			// Resets the arrow image; it was hidden during REFRESHING, and PULL_TO_REFRESH makes
			// it visible again.
			this.arrowImageView.setImageResource(R.drawable.arrow_down);
			this.tipsTextView.setText("下拉刷新");
			this.lastUpdatedTextView.setVisibility(View.VISIBLE);
			return;
		}
	}

	private void notifyRefresh() {
		if (this.refreshListener != null) {
			this.refreshListener.onRefresh();
		}
	}

	/**
	 * 刷新完毕调用该方法
	 */
	public void refreshComplete() {
		// 对状态进行一下归位
		this.state = REFRESH_DONE;
		// Must be called once the work started by onRefresh is done; until then the view stays in
		// REFRESHING and ignores pulls.
		this.lastUpdatedTextView.setText("最近更新:"
				+ DateUtils.getCurrentDate());
		updateHeader();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only the first visible position is kept, because it decides when a drag may start.
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view,
			int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no listener set, touches pass straight to the list.
		if (this.refreshEnabled) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// startY is taken only when the list is at its top and no drag is in progress.
				if ((this.firstVisibleItem == 0) && (!this.isDragging)) {
					this.isDragging = true;
					this.startY = ((int) event.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
				// A release never interrupts REFRESHING or LOADING. PULL_TO_REFRESH snaps the
				// header shut, and RELEASE_TO_REFRESH pins it open and starts the refresh. The two
				// checks run in sequence, but the first moves to REFRESH_DONE, so at most one of
				// them fires.
				if ((this.state != REFRESHING)
						&& (this.state != LOADING)) {
					if (this.state == PULL_TO_REFRESH) {
						this.state = REFRESH_DONE;
						updateHeader();
					}
					if (this.state == RELEASE_TO_REFRESH) {
						this.state = REFRESHING;
						updateHeader();
						notifyRefresh();
					}
				}
				// Each gesture starts fresh, and the next drag records a new startY.
				this.isDragging = false;
				this.isFlipped = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int moveY = (int) event.getY();
				// A drag can also start mid-gesture, once scrolling brings the first item to the
				// top. startY is then the current position, so the pull counts from there.
				if ((!this.isDragging) && (this.firstVisibleItem == 0)) {
					this.isDragging = true;
					this.startY = moveY;
				}
				if ((this.state == REFRESHING)
						|| (!this.isDragging) || (this.state == LOADING))
					break;
				// Distances are divided by 3, so the header moves at a third of finger speed; with
				// headHeight 60, the pull must reach 180 px to get to RELEASE_TO_REFRESH.
				if (this.state == RELEASE_TO_REFRESH) {
					// setSelection(0) keeps the list at its top while the header is pulled.
					setSelection(0);
					// Falling back below the threshold returns to PULL_TO_REFRESH, and moving back
					// to or above the start point closes the header.
					if (((moveY - this.startY) / 3 < this.headHeight)
							&& (moveY - this.startY > 0)) {
						this.state = PULL_TO_REFRESH;
						updateHeader();
					} else if (moveY - this.startY <= 0) {
						this.state = REFRESH_DONE;
						updateHeader();
					}
				}
				if (this.state == PULL_TO_REFRESH) {
					setSelection(0);
					if ((moveY - this.startY) / 3 >= this.headHeight) {
						this.state = RELEASE_TO_REFRESH;
						this.isFlipped = true;
						updateHeader();
					} else if (moveY - this.startY <= 0) {
						this.state = REFRESH_DONE;
						updateHeader();
					}
				}
				// Any downward move from the start point begins a pull. The checks above run in
				// order, so a single move can pass through several states.
				if ((this.state == REFRESH_DONE) && (moveY - this.startY > 0)) {
					this.state = PULL_TO_REFRESH;
					updateHeader();
				}
				// Top padding is -headHeight + dy/3; e.g. headHeight 60 and dy 90 give -30, with
				// half of the header showing.
				if (this.state == PULL_TO_REFRESH)
					this.headView
							.setPadding(
									0,
									-1
											* this.headHeight
											+ (moveY - this.startY)
											/ 3, 0, 0);
				if (this.state != RELEASE_TO_REFRESH)
					break;
				// The same formula applies past the threshold, so the header keeps following the
				// finger and leaves space above it beyond its own height.
				this.headView.setPadding(0, (moveY - this.startY)
						/ 3 - this.headHeight, 0, 0);
				break;
			default:
				break;
			}
		}
		// The event always reaches the list as well, so normal scrolling still happens.
		return super.onTouchEvent(event);
	}

	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * Setting a listener is what turns pull-to-refresh on.
	 */
	public void setonRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
		this.refreshEnabled = true;
	}
}
