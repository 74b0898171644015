/*
 * Base list adapter whose subclasses supply a row holder and a row view. getView builds both only
 * when no recycled view is given, binds the view once and keeps the holder in the view's tag. It
 * then binds the current item on every call. items stays null until the first addItem.
 */
package com.jd.im.seller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ListItemAdapter extends BaseAdapter {
    protected ArrayList items;
    protected Activity activity;
    protected LayoutInflater inflater;
    
    public ListItemAdapter(Activity activity){
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }
    
    protected abstract ItemHolder createHolder(int position);
    protected abstract View createItemView(int position);
    
    public void addItem(Object item){
        // The list is created lazily, so an adapter with no items reports a count of 0.
        if(items!=null)
            items.add(item);
        else {
            items = new ArrayList();
            items.add(item);
        }
        notifyDataSetChanged();
    }
    
    
    public void clearItems(){
        // Does nothing when no item was ever added.
        if(items!=null){
            items.clear();
            notifyDataSetChanged();
        }
    }
    
    @Override
    public int getCount() {
        return items!=null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and a null or empty list give null instead of throwing.
        return items!=null && items.size()>0 && position>=0 && position<items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemHolder holder;
        
        if(view==null) {
            holder = createHolder(position);
            view = createItemView(position);
            // The view is bound before the holder is stored; a recycled view's tag must be an
            // ItemHolder.
            holder.bindView(view, position);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }
        
        if(holder!=null) 
            holder.bindData(getItem(position), position);
        return view;
    }

}
