/*
 * Tab content factory that returns a new empty View, built on the stored context, for every
 * TabHost tab regardless of its tag.
 */
package com.jd.im.seller.activity;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class ViewTabContentFactory implements TabHost.TabContentFactory {
	private Context context;

	public ViewTabContentFactory(Context context) {
		this.context = context;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(context);
	}

}
