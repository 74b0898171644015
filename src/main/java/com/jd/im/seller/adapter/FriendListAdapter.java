/*
 * Adapter for an ExpandableListView of user groups. Each group row shows the group's name, an
 * expand arrow and a member count, and each child row shows a member's name, presence text and
 * head icon. Positions serve directly as ids, and every child row gets a FriendClickListener
 * holding its group and child positions. setGroups swaps the whole list, after which the caller
 * must refresh the view.
 */
package com.jd.im.seller.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.im.seller.R;
import com.jd.im.seller.entity.UserGroup;
import com.jd.im.seller.utils.GrayDrawableUtils;

import java.util.List;

/**
 * Expandable list of user groups. Each group row shows a UserGroup, and its children are that
 * group's members, read through getItem.
 */
public class FriendListAdapter extends BaseExpandableListAdapter{

	/**
	 * Shared across all child binds. A presence outside 0 to 3 keeps the icon the previous bind
	 * left here, or null on the very first bind.
	 */
	private Drawable defaultIcon;
	Context context;

	/**
	 * Every element must be a UserGroup, because all accessors cast without checking.
	 */
	List groups;
	/**
	 * The list is kept by reference, so later changes to it appear on the next redraw.
	 */
	public FriendListAdapter(Context context,List groups) {
		this.context=context;
		this.groups=groups;
		
	}

	/**
	 * Uses the same unchecked cast as the other accessors; an index outside the list throws.
	 */
	public UserGroup getGroupData(int position){
		return (UserGroup)groups.get(position);
	}
	/**
	 * This only swaps the list reference and does not notify the list, so callers must trigger the
	 * refresh themselves.
	 */
	public void setGroups(List groups){
		this.groups=groups;
	}
	
	/**
	 * Returns the member object from UserGroup.getItem, not its name.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return ((UserGroup)groups.get(groupPosition)).getItem(childPosition);
	}

	/**
	 * Child ids are positions within their group; BaseExpandableListAdapter combines them with the
	 * group id.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// A view is inflated only when none is recycled. A recycled row gets its name, icon and
		// listener set again below, but its status text only for presence 0 to 3.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// With a null parent, the layout's root layout params are not applied.
			convertView = inflater.inflate(R.layout.friend_activity_list_item, null);
		}
		
		TextView nameView = (TextView) convertView.findViewById(R.id.name_item);
		TextView idView = (TextView) convertView.findViewById(R.id.id_item);
		ImageView avatarView = (ImageView) convertView.findViewById(R.id.imageView_item);
		
		nameView.setText(((UserGroup)groups.get(groupPosition)).getItem(childPosition).getName());
		
		// Only presence values 0 to 3 set the status text and icon. Offline (0) uses a grayed copy
		// of the default head icon; the other three use the normal one.
		switch (((UserGroup)groups.get(groupPosition)).getItem(childPosition).presence) {
		case 1: // 在线
			idView.setText("在线");
			defaultIcon = context.getResources().getDrawable(R.drawable.default_head_icon);
			break;
		case 0: // 离线
			idView.setText("离线");
			defaultIcon = GrayDrawableUtils.getGrayDrawable(context, R.drawable.default_head_icon);
			break;
		case 2: // 离开
			idView.setText("离开");
			defaultIcon = context.getResources().getDrawable(R.drawable.default_head_icon);
			break;
		case 3: // 挂起
			idView.setText("挂起");
			defaultIcon = context.getResources().getDrawable(R.drawable.default_head_icon);
			break;
		}
		avatarView.setImageDrawable(defaultIcon);

		// The listener is rebuilt on every bind, so a recycled row always carries the positions it
		// currently shows.
		convertView.setOnClickListener(new FriendClickListener(this, groupPosition, childPosition));
		
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		// UserGroup.size gives the child count and so bounds the childPosition values passed to
		// getItem.
		return ((UserGroup)groups.get(groupPosition)).size();
	}

	public Object getGroup(int groupPosition) {
		// Returns the group's name, which getGroupView prints through toString.
		return ((UserGroup)groups.get(groupPosition)).getName();
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		
		if(convertView==null){
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.friend_activity_group_member_listview, null);
		}
		TextView groupname= (TextView) convertView.findViewById(R.id.tv_groupname);		
		groupname.setText(getGroup(groupPosition).toString());
		ImageView arrowView=(ImageView)convertView.findViewById(R.id.iv_group_expand_arrow);
		// The arrow image follows isExpanded on every bind, so recycled group rows never show a
		// stale arrow.
		if (isExpanded) {
			arrowView.setBackgroundResource(R.drawable.group_unfold_arrow);
		} else {
			arrowView.setBackgroundResource(R.drawable.group_fold_arrow);
		}
		TextView memberCountText=(TextView)convertView.findViewById(R.id.tv_online_offline_num);
		// With no unread count the row shows the member total. Otherwise it shows online/offline
		// in two colors, e.g. onlineCount 3 and offlineCount 5 give "3/5".
		if(getGroupData(groupPosition).unreadCount==0){
			memberCountText.setText(Html.fromHtml(String
					.format("<font color=\"#47AFFF\">%d</font>", getGroupData(groupPosition).size())));
		} else {
			memberCountText.setText(Html.fromHtml(String
					.format("<font color=\"#47AFFF\">%d</font><font color=\"#7E7E7E7E\">/%d</font>",getGroupData(groupPosition).onlineCount, getGroupData(groupPosition).offlineCount)));
		}
		
		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Every child reports as selectable, so the list accepts child clicks alongside the
	 * FriendClickListener each row carries.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
