/*
 * Keeps the transfer picker's title and its two tabs in step with the selected ViewPager page,
 * storing the index in tabIndex. Page 0 highlights the user tab and dims the jd tab. Page 1 does
 * the reverse and also loads skill groups on demand. Other positions only update tabIndex.
 */
package com.jd.im.seller.activity;

import android.support.v4.view.ViewPager;

import com.jd.im.seller.R;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.utils.KeyboardUtils;
import com.jd.im.seller.utils.Logger;

final class ChooseFriendPageChangeListener implements ViewPager.OnPageChangeListener{
	final ChooseFriendActivity activity;

	ChooseFriendPageChangeListener(ChooseFriendActivity activity) {
		this.activity = activity;
	}

	/**
	 * 选中页面变化时触发
	 */
	@Override
	public void onPageSelected(int position) {
		activity.tabIndex = position;


		switch (position) {
		case 0:
			activity.titleText.setText(R.string.transfer_to_user);
			activity.userTabIcon
					.setBackgroundResource(R.drawable.colleage_selected_on);
			activity.userTabText.setTextColor(activity.resources
					.getColor(R.color.tab_select_color));
			activity.jdTabIcon.setBackgroundResource(R.drawable.group_selected);
			activity.jdTabText.setTextColor(activity.resources
					.getColor(R.color.tab_normal_color));
			break;
		case 1:
			// Hides the soft keyboard tied to searchInput when page 1 is selected.
			KeyboardUtils.hideKeyboard(activity, activity.searchInput);
			activity.titleText.setText(R.string.transfer_to_jd);
			activity.userTabText.setTextColor(activity.resources
					.getColor(R.color.tab_normal_color));
			activity.userTabIcon
					.setBackgroundResource(R.drawable.colleage_selected);
			activity.jdTabText.setTextColor(activity.resources
					.getColor(R.color.tab_select_color));
			activity.jdTabIcon
					.setBackgroundResource(R.drawable.group_selected_on);

			// A non-null in-memory list is reused without reloading. Otherwise the database is
			// asked through getGroups(3). A server request is made only when that returns null or
			// an empty list.
			if (activity.skillGroups == null) {
				if (activity.skillGroups == null
						|| activity.skillGroups.size() == 0)
					activity.skillGroups = SellerDbHelper.getInstance()
							.getGroups(3);

			
				if (activity.skillGroups == null
						|| activity.skillGroups.size() == 0) {
					// 向服务请求转接列表
					activity.requestSkillGroups();
				} else {
					// 已从数据库读取到了数据
					Logger.debug(ChooseFriendActivity.TAG, "数据来自数据库");

					activity.refreshSkillGroups(true);
				}
			} else {
				Logger.debug(ChooseFriendActivity.TAG, "数据来自内存，界面无需更新");
			}

			break;
		// Any position other than 0 or 1 changes nothing beyond tabIndex.
		default:
			break;
		}

	}

	/**
	 * The scroll callbacks are required by the interface and do no work here.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
	
}
