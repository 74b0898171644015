/*
 * Downloads one audio URL into the loader's cache directory on a background thread and reports
 * back to the AudioDownloader's listener. doInBackground calls fetchFile, which calls
 * downloadFile. downloadFile returns an already cached file at once, or fetches the file over HTTP
 * into a temporary file and then renames it. publishProgress marks that a network fetch is
 * starting. On the UI thread the callbacks call onLoadStart, then onLoaded with the path on
 * success, onLoadDone with null on failure, or onLoadFailed after cancellation. owner.listener is
 * read again at each callback, so replacing the listener during a download sends the remaining
 * callbacks to the new one.
 */
package com.jd.im.seller.audio;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one URL into the loader's cache directory off the UI thread. It reports start,
 * success, failure or cancellation to the owner's listener, and does nothing when no listener is
 * set.
 */
class AudioDownloadTask extends AsyncTask<String, Void, String> {
	/**
	 * The view handed back unchanged to every listener callback; it is strongly held for the whole
	 * life of the task.
	 */
	private ImageView imageView = null;
	private final WeakReference<ImageView> imageRef;

	final AudioDownloader owner;

	AudioDownloadTask(AudioDownloader loader, ImageView view) {
		super();
		owner = loader;

		imageView = view;
		imageRef = new WeakReference<ImageView>(view);
	}

	private String downloadFile(String webFile) {
		String cacheFile = null;

		if (TextUtils.isEmpty(webFile)) {
			return cacheFile;
		}

		// cached under the last path segment of the URL
		cacheFile = owner.cacheDir.getAbsolutePath() + File.separator + webFile.substring(webFile.lastIndexOf('/') + 1);
		// The name is only the text after the last '/', so a URL ending in /voice/123.spx is
		// stored as 123.spx, and two URLs that end in the same segment share one cache file.
		File audioFile = new File(cacheFile);

		// A file already at the cache path skips the download, so cached files never trigger the
		// start callback.
		if (audioFile != null && audioFile.exists()) {
			// A cached file returns its path without a network request, so onLoadStart is never
			// called for it.
			return cacheFile;
		}

		// This routes through onProgressUpdate on the UI thread to fire onLoadStart, and only when
		// a network fetch follows.
		publishProgress((Void[]) null);
		URL url = null;

		try {
			url = new URL(webFile);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// A null result makes onPostExecute report onLoadFailed.
			return null;
		}

		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			// Both connect and read give up after 3000 ms; a timeout surfaces as an IOException
			// and yields null.
			connection.setConnectTimeout(3000);
			// Both timeouts are 3000 ms.
			connection.setReadTimeout(3000);
			connection.connect();

			InputStream inputStream = connection.getInputStream();
			// Bytes go to a sibling ".tmp" file that is renamed into place after the stream ends,
			// so the exists check above does not see a partial download.
			File file = new File(audioFile.getAbsolutePath() + ".tmp");
			// FileOutputStream truncates any .tmp file left by an earlier attempt, so each fetch
			// starts writing from an empty file.
			FileOutputStream outputStream = new FileOutputStream(file);

			byte[] buffer = new byte[4096];
			int length = 0;

			// read blocks until data arrives and returns -1 at the end of the stream, which ends
			// the loop.
			while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) {
				outputStream.write(buffer, 0, length);
				outputStream.flush();
			}

			outputStream.flush();
			outputStream.close();
			inputStream.close();

			file.renameTo(audioFile);
		} catch (IOException e) {
			e.printStackTrace();
			// Any network or file error, including a timeout, makes the result null; reportResult
			// then passes that null to onLoadDone.
			cacheFile = null;
		}

		return cacheFile;
	}

	protected String fetchFile(String... url) {
		// Only the first URL is used; further params are ignored.
		return downloadFile(url[0]);
	}

	/**
	 * This runs on the UI thread; a null path means the download failed.
	 */
	protected void reportResult(String path) {
		// A non-null path goes to onLoaded. A null path goes to onLoadDone, not to onLoadFailed,
		// so an onLoadDone implementation receives a null filePath.
		if (owner.listener != null) {
			if (path != null) {
				owner.listener.onLoaded(path, imageView);
			} else {
				owner.listener.onLoadDone(path, imageView);
			}
		}
	}

	/**
	 * Runs on the UI thread through onProgressUpdate, once per network fetch, before any bytes are
	 * read.
	 */
	protected void updateProgress(Void... progress) {
		if (owner.listener != null) {
			owner.listener.onLoadStart(imageView);
		}
		super.onProgressUpdate(progress);
	}

	@Override
	protected String doInBackground(String... params) {
		// Runs off the UI thread; only the first parameter reaches downloadFile.
		return fetchFile(params);
	}

	@Override
	protected void onCancelled() {
		// Once cancel has been requested, AsyncTask calls onCancelled instead of onPostExecute. A
		// download replaced through AudioDownloader.load therefore reports onLoadFailed, and never
		// onLoaded or onLoadDone.
		if (owner.listener != null) {
			owner.listener.onLoadFailed(imageView);
		}
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		reportResult(result);
	}

	@Override
	protected void onProgressUpdate(Void... progress) {
		updateProgress(progress);
	}
}
