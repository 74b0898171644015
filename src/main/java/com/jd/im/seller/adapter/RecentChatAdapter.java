/*
 * Lists recent conversations, one RecentChatEntity per row. getView reuses a row along with its
 * RecentChatHolder tag, then fills in the name, time, message preview, unread badge and avatar.
 * The name is the other party's id, replaced by a display name when SellerDbHelper knows that
 * user. replaceItems swaps the backing list and redraws, while getCount and getView read the list
 * directly.
 */
package com.jd.im.seller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.im.seller.R;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.RecentChatEntity;
import com.jd.im.seller.entity.UserEntity;
import com.jd.im.seller.utils.DateUtils;
import com.jd.im.seller.utils.GrayDrawableUtils;

import java.util.List;

@SuppressLint("HandlerLeak")
public class RecentChatAdapter extends BaseDataAdapter {
    private Context context;
    private List items;
    private LayoutInflater inflater;

    public RecentChatAdapter(Context context, List items) {
        super(context, items);

        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Out-of-range positions, including negative ones, return null instead of throwing.
     */
    public RecentChatEntity getChatAt(int position) {
        if (0 <= position && position < getCount())
            return (RecentChatEntity) this.items.get(position);
        else
            return null;
    }

    /**
     * The old list is cleared before the swap; the list already held is kept as it is.
     */
    public void replaceItems(List items) {
        if (this.items != items)
            this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return getChatAt(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        RecentChatEntity chatMessage = null;

        RecentChatHolder holder = null;
        View v = convertView;
        if (v == null) {
            v = this.inflater.inflate(R.layout.recent_chat_list_activity_item, null);
            holder = new RecentChatHolder(this);
        } else {
            holder = (RecentChatHolder) v.getTag();
        }

        // Views are looked up again on every call, for recycled rows too.
        if (holder != null) {
            holder.avatarView = ((ImageView) v.findViewById(R.id.conversation_item_user_image));
            holder.nameText = ((TextView) v.findViewById(R.id.conversation_item_user_name));
            holder.timeText = ((TextView) v.findViewById(R.id.conversation_item_create_time));
            holder.contentText = ((TextView) v.findViewById(R.id.conversation_item_content));
            holder.unreadText = ((TextView) v.findViewById(R.id.recent_new_num));
            v.setTag(holder);
        }

        chatMessage = (RecentChatEntity) this.items.get(position);

        if(chatMessage != null) {
        	holder.avatarView.setImageResource(R.drawable.default_head_icon);
        	String name;
        	// For a received message (isComMsg) the other party is the sender; otherwise it is the
        	// recipient.
        	if(chatMessage.isComMsg){
        		name = chatMessage.getFrom();
        	}else {
        		name = chatMessage.getTo();
        	}
            holder.nameText.setText(name);
            // The raw id is set first, so it stays in place when the lookup finds no user or the
            // user's name is empty.
            UserEntity user = SellerDbHelper.getInstance().getUser(name);
            if(user!=null && !TextUtils.isEmpty(user.getName()))
            {
            	holder.nameText.setText(user.getName());
            }
            
            // If formatDate gives null or an empty string, the raw time string is shown instead.
            String time = DateUtils.formatDate(chatMessage.getTime(), false);
            if(time!=null && (!time.equals(""))) {
            	holder.timeText.setText(time);
            } else {//try to use the original format 
            	holder.timeText.setText(chatMessage.getTime());
            }
            if(chatMessage.getMsg()!=null) {
            	// state 2 marks an image message
            	if(chatMessage.state == 2) {
            		holder.contentText.setText("[图片]");
            	} else if(chatMessage.getMsg().toString().endsWith(".spx")) {
            		holder.contentText.setText("[语音消息!]");
            	} else {
            		holder.contentText.setText(smileyParser.replaceWithSmileys(chatMessage.getMsg()));
            	}
            }else{
            	holder.contentText.setText("");
            }
            // Counts from 1 to 98 show as the number, 99 and above show as "99+", and zero or less
            // hide the badge with INVISIBLE so its space stays. For example, 5 shows "5" and 150
            // shows "99+".
            if(99 > chatMessage.getCount() && chatMessage.getCount() > 0) {
            	holder.unreadText.setText(chatMessage.getCount()+"");
            	holder.unreadText.setVisibility(View.VISIBLE);
            }else if(99 <= chatMessage.getCount()) {
            	holder.unreadText.setText("99+");
            	holder.unreadText.setVisibility(View.VISIBLE);
            }else {
            	holder.unreadText.setVisibility(View.INVISIBLE);
            }


            // A conversation with unread 0 gets a grayed copy of the default head icon, and any
            // other value gets the colored one. Either drawable replaces the image set at the
            // start of the block.
            if (chatMessage.unread == 0) {
            	avatarDrawable = GrayDrawableUtils.getGrayDrawable(context,
            			R.drawable.default_head_icon);
            }else {
            	avatarDrawable = context.getResources().getDrawable(
            			R.drawable.default_head_icon);
            }

            holder.avatarView.setImageDrawable(avatarDrawable);

        }

        return v;
    }

    /**
     * Scratch field that getView writes and then reads within the same call. It carries nothing
     * between calls.
     */
    private Drawable avatarDrawable;

}
