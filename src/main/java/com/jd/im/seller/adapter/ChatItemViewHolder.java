/*
 * Holds references to one chat message row's views, plus an enabled flag.
 */
package com.jd.im.seller.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * @Description: 消息Item ViewHolder
 */

class ChatItemViewHolder {
    public TextView durationView;
    public TextView timeView;
    public TextView contentView;
    public ImageView dividerView;
    public ImageButton actionButton;
    public ProgressBar progressBar;
    public ImageView actionImage;
    public ImageView headView;
    /**
     * Starts true for every new holder.
     */
    public boolean enabled = true;
}
