/*
 * Per-row holder for ListItemAdapter: bindView runs once when a row view is created, and bindData
 * runs on every getView with that row's item.
 */
package com.jd.im.seller.adapter;

import android.view.View;

public abstract class ItemHolder {
    
    final ListItemAdapter adapter;
    
    protected ItemHolder(ListItemAdapter adapter) {
        this.adapter = adapter;
    }
    
    public abstract void bindData(Object item, int position);
    public abstract void bindView(View view, int position);

}
