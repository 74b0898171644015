package com.jd.im.seller.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.jd.im.seller.utils.SmileyParser;

import java.util.List;

/**
 * Base for the list adapters here; gives each one the SmileyParser. The items
 * argument is not used.
 */
public abstract class BaseDataAdapter extends BaseAdapter {

    protected SmileyParser smileyParser;

    BaseDataAdapter(Context context, List items) {
        initSmileyParser(context);
    }

    /**
     * init runs with the context before getInstance, on every adapter construction.
     */
    private void initSmileyParser(Context context) {
        SmileyParser.init(context);
        smileyParser = SmileyParser.getInstance();
    }

}
