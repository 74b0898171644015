/*
 * Starts audio downloads one at a time. load asks any running AudioDownloadTask to cancel, then
 * starts a new one that reports to this loader's listener.
 */
package com.jd.im.seller.audio;

import android.widget.ImageView;

import com.jd.im.seller.utils.CacheDirUtils;

import java.io.File;

public class AudioDownloader {
	private static final String TAG = AudioDownloader.class.getName();
	/**
	 * Static, so one download runs at a time across all loaders. load() asks the previous task to
	 * cancel before starting the next.
	 */
	private static AudioDownloadTask currentTask = null;
	/**
	 * Resolved once, when the loader is created; every task builds its cache paths from this
	 * directory.
	 */
	final File cacheDir = CacheDirUtils.getCacheDir();
	AudioLoadListener listener = null;

	public void setListener(AudioLoadListener listener) {
		this.listener = listener;
	}

	public void load(String url, ImageView view) {
		if (currentTask != null) 
			currentTask.cancel(true);

		currentTask = new AudioDownloadTask(this, view);
		// The task reads listener at each callback, so setListener can be called before or after
		// load.
		currentTask.execute(new String[] { url });
	}

  
}
