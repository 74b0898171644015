/*
 * Callback after an image load; success is true only when a bitmap was set.
 */
package com.jd.im.seller.utils;

import android.widget.ImageView;

public interface OnImageLoadedListener {
    void onImageLoaded(ImageView imageView, boolean success);
}
