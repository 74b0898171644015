/*
 * Starts an image download when its view is clicked, shows a spinning loading image, and hands
 * completion to ImageDownloadCallback. message.retryCount works as a busy flag: 0 lets a click
 * start a download, and 1 blocks further clicks.
 */
package com.jd.im.seller.adapter;

import android.view.View;
import android.widget.ImageView;

import com.jd.im.seller.R;
import com.jd.im.seller.message.SendWebMessage;
import com.jd.im.seller.utils.ImageLoader;
import com.jd.im.seller.utils.Logger;

import java.io.File;

class ImageClickListener implements View.OnClickListener {
    final ChatMessageAdapter owner;
    private final SendWebMessage message;
    private final ImageView imageView;
    private final File file;
    private final String path;

    ImageClickListener(ChatMessageAdapter owner, SendWebMessage message,
                       String path, ImageView imageView, File file) {
        this.owner = owner;
        this.message = message;
        this.path = path;
        this.imageView = imageView;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        if (message.retryCount == 0) {
            message.retryCount = 1;
            // Before loading, the view's background is cleared with color 0, which is fully
            // transparent, and a loading image is set and spun.
            ImageLoader imageLoader = new ImageLoader();
            ((ImageView) v).setBackgroundColor(0);
            ((ImageView) v).setImageResource(R.drawable.loading);
            owner
                    .startSpinning(((ImageView) v));
            imageLoader.setListener(new ImageDownloadCallback(this, message, imageView, file));
            // The clicked view is the loader's target; the imageView field only goes to the
            // callback.
            imageLoader.loadImage(path, (ImageView) v);
        } else {
            Logger.debug(ChatMessageAdapter.tag, "图片正在下载...");
        }
    }


}
