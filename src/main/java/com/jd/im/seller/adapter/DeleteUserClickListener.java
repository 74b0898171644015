/*
 * Handles a delete tap on a saved login row. It removes the account's stored login by name, then
 * drops the row at the captured position from the adapter's list and refreshes the adapter.
 */
package com.jd.im.seller.adapter;

import android.view.View;

import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.SellerEntity;

class DeleteUserClickListener implements View.OnClickListener {
	final LoginUserAdapter adapter ;
	private final SellerEntity user;
	private final int position;
	
	
	
	DeleteUserClickListener(LoginUserAdapter adapter, SellerEntity user, int position) {
		
		this.adapter=adapter;
	    this.user = user;
	    this.position = position;
	}
	public void onClick(View view) {
		SellerDbHelper.getInstance().deleteLoginItem(user.name);
	    adapter.users.remove(this.position);
	    adapter.notifyDataSetChanged();
	  }
}
