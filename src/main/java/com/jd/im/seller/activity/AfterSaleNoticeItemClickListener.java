/*
 * Item click listener that holds the AfterSaleNoticeActivity it was created for; its onItemClick
 * body is empty, so clicks change nothing.
 */
package com.jd.im.seller.activity;

import android.view.View;
import android.widget.AdapterView;

class AfterSaleNoticeItemClickListener implements AdapterView.OnItemClickListener {

	final AfterSaleNoticeActivity activity;

	AfterSaleNoticeItemClickListener(AfterSaleNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
	}

}
