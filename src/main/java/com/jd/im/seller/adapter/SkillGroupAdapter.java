/*
 * Lists skill groups as rows. Each row shows a fixed group icon, the group's name and its work
 * time, and row views are reused through ViewHolder tags.
 */
package com.jd.im.seller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.im.seller.R;
import com.jd.im.seller.entity.GroupEntity;

import java.util.List;

public class SkillGroupAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List items;

	public SkillGroupAdapter(Context context, List items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}
	
	public GroupEntity getGroup(int position) {
		return (GroupEntity)items.get(position);
	}

	
	/**
	 * The previous list is emptied before the new one is kept, so any other holder of that list
	 * sees it empty. Passing the same list object again clears it, and the adapter then shows
	 * nothing.
	 */
	public void setItems(List items){
		if(this.items!=null){	
			if(this.items.size()>0){
			this.items.clear();
			}
		}
		this.items=items;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getGroup(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place in the list and not the
		// group itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A row is inflated and its views looked up only when no recycled view is offered.
		// Otherwise the holder stored in the view's tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friend_activity_list_item, null);
			holder = new ViewHolder();
			holder.avatarView = (ImageView) convertView.findViewById(R.id.imageView_item);
			holder.nameView = (TextView) convertView.findViewById(R.id.name_item);
			holder.idView = (TextView) convertView.findViewById(R.id.id_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GroupEntity entity = (GroupEntity) items.get(position);

		holder.avatarView.setImageResource(R.drawable.list_group);
		holder.nameView.setText(entity.groupName);
		holder.idView.setText(entity.workTime);

		return convertView;
	}
}
