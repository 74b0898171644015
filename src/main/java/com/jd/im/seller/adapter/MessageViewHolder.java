package com.jd.im.seller.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 消息模版。
 */
class MessageViewHolder {
	
	final ChatContext parent;

	public TextView textView;
	public ImageView imageView;

	/**
	 * Holds the row views. parent is fixed at construction.
	 */
	MessageViewHolder(ChatContext parent){
		this.parent = parent;
	}
}
