/*
 * Adapter for a popup of saved accounts. users holds SellerEntity items shown by name, and each
 * row's delete icon gets a DeleteUserClickListener holding that entity and its position. The same
 * list is passed to BaseDataAdapter and kept here by reference.
 */
package com.jd.im.seller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.im.seller.R;
import com.jd.im.seller.entity.SellerEntity;

import java.util.List;

/**
 * Dropdown of saved login users. Each row has a name and a delete icon.
 */
public class LoginUserAdapter extends BaseDataAdapter {
	private LayoutInflater inflater;
	List users;

	public LoginUserAdapter(Context context, List users) {
		super(context, users);
		this.users = users;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * A null list counts as empty.
	 */
	public int getCount() {
		if (this.users != null) {
			return this.users.size();
		}
		return 0;
	}

	public Object getItem(int position) {
		if (this.users != null) {
			return this.users.get(position);
		}
		return null;
	}

	/**
	 * Ids are plain positions; a null list gives 0.
	 */
	public long getItemId(int position) {
		if (this.users != null) {
			return position;
		}
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LoginUserHolder holder;
		// A new row gets a new LoginUserHolder, and a recycled one returns the holder stored in
		// its tag.
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.login_activity_user_popmenu_item, null);
			holder = new LoginUserHolder(this);
		} else {
			holder = (LoginUserHolder) convertView.getTag();
		}
		// Views are looked up again on every bind and the holder is re-tagged, so new and recycled
		// rows end in the same state.
		if (holder != null) {
			holder.textView = (TextView) convertView
					.findViewById(R.id.tv_login_user_popmenu_item);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_login_user_item_del);

			convertView.setTag(holder);
		}

		// getCount is 0 for a null list, so this lookup only runs when users is set.
		SellerEntity entity = (SellerEntity) this.users.get(position);
		// A null entity or name leaves the text from the row's previous use.
		if ((entity != null) && (entity.name != null)) {
			holder.textView.setText(entity.name);
		}

		// The listener is rebuilt on every bind to capture the position the row currently shows.
		holder.imageView.setOnClickListener(new DeleteUserClickListener(this,
				entity, position));
		
		return convertView;
	}

}
