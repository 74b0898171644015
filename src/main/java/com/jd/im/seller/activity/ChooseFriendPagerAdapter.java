/*
 * Pager adapter over ChooseFriendActivity's prebuilt pageViews list. Each page's key object is the
 * View itself, so isViewFromObject compares by identity. The page count is read from the list size
 * on every call.
 */
package com.jd.im.seller.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

final class ChooseFriendPagerAdapter extends PagerAdapter {
	final ChooseFriendActivity activity;

	ChooseFriendPagerAdapter(ChooseFriendActivity activity) {
		this.activity = activity;
	}

	/**
	 * 返回page的个数
	 */
	@Override
	public int getCount() {
		return activity.pageViews.size();
	}

	/**
	 * 初始化position位置的界面
	 */
	@Override
	public Object instantiateItem(View container, int position) {

		((ViewPager) container)
				.addView(activity.pageViews.get(position), 0);
		// The view is added at child index 0, and the returned view is the key that ViewPager
		// later passes to isViewFromObject and destroyItem.
		return activity.pageViews.get(position);
	}

	/**
	 * 判断是否由对象生成界面
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 销毁position位置的界面
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(activity.pageViews
				.get(position));
	}

}
