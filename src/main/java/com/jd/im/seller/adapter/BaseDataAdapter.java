package com.jd.im.seller.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.jd.im.seller.utils.SmileyParser;

import java.util.List;

/**
 * Base for the list adapters here; gives each one the SmileyParser as imageCache. The items
 * argument is not used.
 */
public abstract class BaseDataAdapter extends BaseAdapter {

    protected SmileyParser imageCache;

    BaseDataAdapter(Context context, List items) {
        initImageCache(context);
    }

    /**
     * init runs with the context before getInstance, on every adapter construction.
     */
    private void initImageCache(Context context) {
        SmileyParser.init(context);
        imageCache = SmileyParser.getInstance();
    }

}
