/*
 * Shows the friends that the last filter run matched. sourceList holds every friend; FriendFilter
 * reads it and writes its matches into filteredList; getCount, getItem and getView read only
 * filteredList. Until a filter runs, filteredList is empty and the list shows no rows. Each row
 * gets a name, a status word and a head icon chosen by presence.
 */
package com.jd.im.seller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.im.seller.R;
import com.jd.im.seller.entity.UserEntity;
import com.jd.im.seller.utils.GrayDrawableUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class FriendFilterAdapter extends BaseDataAdapter implements Filterable {
    private Context context;
    /**
     * Shared across getView calls; a presence outside 0 to 3 leaves the icon from the previous
     * row, or null before any row has set one.
     */
    private Drawable icon;

    private Filter filter;
    List sourceList;

    List filteredList = new ArrayList();
    /**
     * Filled by collectNames, which appends and never clears, so calling it twice lists each name
     * twice.
     */
    private List friendNames = new ArrayList();

    public FriendFilterAdapter(final Context context, final List sourceList) {
        super(context, sourceList);
        this.context = context;
        this.sourceList = sourceList;
        collectNames(sourceList);
    }

    /**
     * The position indexes filteredList, not sourceList.
     */
    public UserEntity getFriend(int position) {
        return (UserEntity) filteredList.get(position);
    }

    public List collectNames(final List friends) {
        if (friends != null) {
            for (UserEntity friend : (List<UserEntity>) friends) {
                friendNames.add(friend.name);
            }
        }
        return friendNames;
    }

    /**
     * Points the filter at the new list.
     */
    public void onDataChanged(List t) {
        // filteredList keeps its old rows until the filter runs again, and friendNames is left as
        // it was.
        sourceList = t;
    }

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public Filter getFilter() {
        // One filter is made on the first request and then reused, so its results always land in
        // this adapter.
        if (filter == null) {
            filter = new FriendFilter(this);
        }
        return filter;
    }

    @Override
    public Object getItem(final int position) {
        return getFriend(position);
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.friend_activity_list_item, null);
        }

        TextView name = (TextView) convertView.findViewById(R.id.name_item);
        TextView id = (TextView) convertView.findViewById(R.id.id_item);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_item);
        name.setText(getFriend(position).getName());

        // presence: 0 offline (grayed icon), 1 online, 2 away, 3 suspended
        switch (getFriend(position).presence) {
            case 0:
                id.setText("离线");
                // Offline friends get a grayscale copy of the default head; the other states use
                // it unchanged.
                icon = GrayDrawableUtils.getGrayDrawable(context,
                        R.drawable.default_head_icon);
                break;
            case 1:
                id.setText("在线");
                icon = context.getResources().getDrawable(
                        R.drawable.default_head_icon);
                break;
            case 2:
                id.setText("离开");
                icon = context.getResources().getDrawable(
                        R.drawable.default_head_icon);
                break;
            case 3:
                id.setText("挂起");
                icon = context.getResources().getDrawable(
                        R.drawable.default_head_icon);
                break;
            default:
                break;
        }
        imageView.setImageDrawable(icon);
        return convertView;
    }
}
