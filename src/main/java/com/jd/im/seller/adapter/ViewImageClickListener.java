/*
 * Handles a click on an image in a chat row by passing the adapter's context and the stored file
 * path to ImageFileUtils.viewImage.
 */
package com.jd.im.seller.adapter;

import android.view.View;

import com.jd.im.seller.utils.ImageFileUtils;

/**
 * On click, opens the image file at path through ImageFileUtils.viewImage.
 */
class ViewImageClickListener implements View.OnClickListener {

    final ChatMessageAdapter owner;
    private final String path;

    ViewImageClickListener(ChatMessageAdapter owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        // The path is final, so a listener always opens the image it was created with.
        ImageFileUtils.viewImage(this.owner.context, this.path);
    }
}
