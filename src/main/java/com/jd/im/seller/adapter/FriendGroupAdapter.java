/*
 * Backs an expandable friend list. Each entry of groups is a UserGroup whose name heads a group
 * row and whose items are its child rows. Group rows show the name and an arrow drawable chosen by
 * expansion state. Child rows show a friend's name, a status word from presence and the default
 * head icon. Ids are the plain positions.
 */
package com.jd.im.seller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.im.seller.R;
import com.jd.im.seller.entity.UserGroup;

import java.util.List;

public class FriendGroupAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List groups;

    public FriendGroupAdapter(Context context,List groups) {
        this.context=context;
        this.groups=groups;
    }
    
    public void setGroups(List l){
        // Only swaps the reference; rows already on screen change when the list view next redraws,
        // for example after notifyDataSetChanged.
        groups=l;
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Every entry in groups must be a UserGroup, or these casts fail.
        return ((UserGroup)groups.get(groupPosition)).getItem(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups: the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.friend_activity_list_item, null);
        }

        TextView name = (TextView) convertView.findViewById(R.id.name_item);
        TextView id = (TextView) convertView.findViewById(R.id.id_item);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_item);
        
        // Unlike FriendFilterAdapter, offline friends are not grayed, because the icon below is
        // the same for every state. A presence outside 0 to 3 leaves whatever status text the
        // recycled view already had.
        name.setText(((UserGroup)groups.get(groupPosition)).getItem(childPosition).getName());
        // presence: 0 offline, 1 online, 2 away, 3 suspended
        switch (((UserGroup)groups.get(groupPosition)).getItem(childPosition).presence) {
        case 0:
            id.setText("离线");
            break;
        case 1:
            id.setText("在线");
            break;
        case 2:
            id.setText("离开");
            break;
        case 3:
            id.setText("挂起");
            break;
        default:
            break;
        }
        imageView.setImageResource(R.drawable.default_head_icon);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((UserGroup)groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's name, which getGroupView prints through toString.
        return ((UserGroup)groups.get(groupPosition)).getName();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.friend_activity_group_member_listview, null);
        }
        TextView tv_groupname = (TextView) convertView
                .findViewById(R.id.tv_groupname);
        tv_groupname.setText(getGroup(groupPosition).toString());
        ImageView arrowView = (ImageView) convertView
                .findViewById(R.id.iv_group_expand_arrow);
        // Expanded groups get the unfold arrow and collapsed ones the fold arrow; the arrow is set
        // as the background, not the image.
        if (isExpanded) {
            arrowView.setBackgroundResource(R.drawable.group_unfold_arrow);
        } else {
            arrowView.setBackgroundResource(R.drawable.group_fold_arrow);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
}
