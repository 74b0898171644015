/*
 * Feeds an emoticon grid. Each item is a map whose "icon" entry is a drawable resource id, and
 * getView shows that drawable in the cell's ImageView. Cells are reused along with their
 * SmileyHolder tag.
 */
package com.jd.im.seller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jd.im.seller.R;
import com.jd.im.seller.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmileyAdapter extends BaseDataAdapter {
    final static String TAG = SmileyAdapter.class.getName();

    private List items = new ArrayList(); 
    private Context context;
    private LayoutInflater  inflater;

    public SmileyAdapter(Context context, List items) {
        super(context, items);
        this.context = context;
        this.items = items; 
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return this.items.size();
    }

    /**
     * No bounds check here, so the position must lie between 0 and getCount minus one.
     */
    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        HashMap<String, Object> map = new HashMap<String, Object>();
        SmileyHolder holder = null;
        if (v == null) {
            v =  this.inflater.inflate(R.layout.chat_activity_smiley_gridview_item, null);
            holder = new SmileyHolder(this);
        } else {
            holder = (SmileyHolder) v.getTag();
        }

        // The icon view is looked up again on every call, recycled cells included.
        if (holder != null) {
            holder.iconView = ((ImageView) v.findViewById(R.id.iv_smiley_icon));
            v.setTag(holder);

            map = (HashMap<String, Object>) this.items.get(position);
            // Each item must map "icon" to an Integer. The value is unboxed for getDrawable, so a
            // missing key fails there.
            Integer icon = (Integer) map.get("icon");
            if (holder.iconView == null)
                Logger.info(TAG, "holder.icon == null");
            holder.iconView.setImageDrawable(context.getResources().getDrawable(icon));
        }

        return v;
    }

}
