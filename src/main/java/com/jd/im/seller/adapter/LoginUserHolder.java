/*
 * Holder kept in a row's tag by LoginUserAdapter.getView, which fills textView and imageView again
 * on every bind.
 */
package com.jd.im.seller.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 登录用户下拉列表的一行。
 */
class LoginUserHolder {
	
	final LoginUserAdapter parent;

	public TextView textView;
	public ImageView imageView;

	/**
	 * Holds the row views. parent is fixed at construction.
	 */
	LoginUserHolder(LoginUserAdapter parent){
		this.parent = parent;
	}
}
