package com.jd.im.seller.audio;

import android.widget.ImageView;

import com.jd.im.seller.utils.CacheDirUtils;

import java.io.File;

public class AudioImageLoader {
	private static final String TAG = AudioImageLoader.class.getName();
	/**
	 * Static, so one download runs at a time across all loaders. load() asks the previous task to
	 * cancel before starting the next.
	 */
	private static ImageDownloadTask currentTask = null;
	final File cacheDir = CacheDirUtils.getCacheDir();
	ImageLoadListener listener = null;

	public void setListener(ImageLoadListener handler) {
		this.listener = handler;
	}

	public void load(String url, ImageView view) {
		if (currentTask != null) 
			currentTask.cancel(true);

		currentTask = new ImageDownloadTask(this, view);
		currentTask.execute(new String[] { url });
	}

  
}
