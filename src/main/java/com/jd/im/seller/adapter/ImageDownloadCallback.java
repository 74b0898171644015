/*
 * Ends an image download started by ImageClickListener. Either way, the view gets one rotation and
 * the selection background. A failure shows the download icon and resets retryCount to 0 so the
 * next click retries; a success binds a click on imageView to the downloaded file's path.
 */
package com.jd.im.seller.adapter;

import android.widget.ImageView;

import com.jd.im.seller.R;
import com.jd.im.seller.message.SendWebMessage;
import com.jd.im.seller.utils.OnImageLoadedListener;

import java.io.File;

class ImageDownloadCallback implements OnImageLoadedListener {
    final ImageClickListener clickListener;
    private final SendWebMessage message;
    private final ImageView imageView;
    private final File file;

    ImageDownloadCallback(
            ImageClickListener clickListener,
            SendWebMessage message,
            ImageView imageView, File file) {
        this.clickListener = clickListener;
        this.message = message;
        this.imageView = imageView;
        this.file = file;
    }

    @Override
    public void onImageLoaded(ImageView view, boolean success) {
        ChatMessageAdapter.playRotateOnce(view);
        view.setBackgroundResource(R.drawable.img_select);
        if (!success) {
            view.setImageResource(R.drawable.default_download_icon);
            message.retryCount = 0;
        } else {
            // retryCount stays 1 after success, so ImageClickListener does not download again.
            clickListener.owner.bindImageClick(imageView, file.getAbsolutePath());
        }
    }

}
