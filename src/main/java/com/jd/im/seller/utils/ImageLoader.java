/*
 * Starts one BitmapDownloadTask per loadImage call and holds the listener that those tasks report
 * to.
 */
package com.jd.im.seller.utils;

import android.widget.ImageView;

public class ImageLoader {

	static final String TAG = ImageLoader.class.getName();

	OnImageLoadedListener listener;

	/**
	 * 图片加载监听器
	 *
	 * @param listener
	 */
	public void setListener(OnImageLoadedListener listener) {
		this.listener = listener;
	}

	/**
	 * Must be called on the main thread, as AsyncTask.execute requires.
	 */
	public void loadImage(String url, ImageView imageView) {
		// Starts the background thread
		new BitmapDownloadTask(this, imageView).execute(new String[] { url });
	}
}
