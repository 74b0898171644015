package com.jd.im.seller.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener for the system notice list; a tap on a notice triggers no action in this
 * method.
 */
class SystemNoticeItemClickListener implements AdapterView.OnItemClickListener{
	final SystemNoticeActivity activity;

	SystemNoticeItemClickListener(SystemNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
}
