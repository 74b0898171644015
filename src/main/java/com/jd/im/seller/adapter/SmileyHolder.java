/*
 * Caches one emoticon cell's ImageView, kept as that cell's view tag.
 */
package com.jd.im.seller.adapter;

import android.widget.ImageView;

class SmileyHolder {
    ImageView iconView;

    final SmileyAdapter adapter;
    
    SmileyHolder(SmileyAdapter adapter){
    	this.adapter = adapter;
    }
}
