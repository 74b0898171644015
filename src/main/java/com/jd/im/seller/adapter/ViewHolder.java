/*
 * Holds one row's icon and two text views, stored as a tag for reuse.
 */
package com.jd.im.seller.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView avatarView;
	TextView nameView;
	TextView idView;
	

}
