/*
 * Caches the avatar, name, time, preview and unread-count views of one recent-chat row, stored as
 * the row's view tag.
 */
package com.jd.im.seller.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class RecentChatHolder {
    public ImageView avatarView;
    public TextView nameText;
    public TextView timeText;
    public TextView contentText;
    public TextView unreadText;

    final RecentChatAdapter adapter;
    
    RecentChatHolder(RecentChatAdapter adapter){
    	this.adapter = adapter;
    }
}
