/*
 * Loads one image for an ImageLoader on an AsyncTask: the background step returns a bitmap from a
 * cache file keyed by the URL or downloads it, and the main-thread step puts the result into the
 * target ImageView and tells the loader's listener. doInBackground and onPostExecute only cast and
 * forward to loadInBackground and deliverBitmap. A download is written to a .tmp file next to the
 * cache file and then renamed, so a partial copy is never written under the cache name. The view
 * is held weakly, so a view that is gone by delivery gets nothing and its listener is not called.
 */
package com.jd.im.seller.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

@SuppressWarnings({ "rawtypes", "unchecked" })
class BitmapDownloadTask extends AsyncTask {
    // Gives access to the loader's listener at delivery time, so a listener set after the load
    // starts is still used.
    final ImageLoader loader;
    /**
     * 指向正在加载图片绑定的控件。
     */
    private final WeakReference imageViewReference;

    public BitmapDownloadTask(ImageLoader loader, ImageView imageView) {
        this.loader = loader;
        // The weak reference lets the ImageView be garbage-collected while the download runs, so
        // deliverBitmap must check get() for null.
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    // Returns null for an empty URL, a malformed URL or an I/O failure. A cached file is tried
    // first, and a file of length 0 or one that fails to decode falls through to a fresh download.
    Bitmap downloadBitmap(String urlString) {
        Bitmap bitmap = null;

        if (TextUtils.isEmpty(urlString)) {
            return bitmap;
        }

        File imageFile = null;

        // The cache name is the URL digest plus .png, so the same URL always maps to the same
        // file. A null result turns off caching for this load; see the else branch below.
        imageFile = CacheDirUtils.getCacheFile(Md5Utils
                .digest(urlString) + ".png");

        if (imageFile != null) {
            Logger.info(ImageLoader.TAG, "fileName=" + imageFile.getName()
                    + "  file length=" + imageFile.length());
        }

        if (imageFile != null && imageFile.exists()) {
            if (imageFile.length() > 0) {
                try {
                    // Decode errors are only printed; bitmap stays null and the code goes on to
                    // download.
                    bitmap = ImageFileUtils.decodeBitmap(imageFile);
                    if (bitmap != null) {
                        Logger.info(ImageLoader.TAG, "Bitmap From File");
                        return bitmap;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        URL fileUrl = null;
        HttpURLConnection conn = null;

        Logger.info(ImageLoader.TAG, "downloadBitmap --->:" + urlString);
        try {
            Logger.info(ImageLoader.TAG,
                    "downloadBitmap: fileUrl = new URL(url):");
            fileUrl = new URL(urlString);
        } catch (MalformedURLException e) {
            Logger.info(ImageLoader.TAG,
                    "downloadBitmap: MalformedURLException e");
            e.printStackTrace();
            return bitmap;
        }

        try {
            Logger.info(ImageLoader.TAG,
                    "downloadBitmap: HttpURLConnection conn...... ");
            conn = (HttpURLConnection) fileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();

            InputStream is = conn.getInputStream();

            if (imageFile != null) {
                // 目标图像,文件名.tmp
                final File cache = new File(
                        new StringBuilder(imageFile.getAbsolutePath())
                        .append(".tmp").toString());
                // 先存本地
                FileOutputStream fos = new FileOutputStream(cache);

                // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                byte buf[] = new byte[4 * 1024];
                do {
                    int readSize = is.read(buf, 0, buf.length);
                    if (readSize <= 0) {
                        break;
                    }
                    fos.write(buf, 0, readSize);
                    fos.flush();
                } while (true);

                fos.flush();
                fos.close();
                is.close();

                // The rename moves the finished copy onto the cache name, and the bitmap is then
                // loaded from that path.
                cache.renameTo(imageFile);
                Logger.info(ImageLoader.TAG, "Bitmap From Internet");

                return ImageFileUtils.loadBitmap(imageFile);

            } else {
                // Without a cache file the stream is decoded straight into memory and nothing is
                // saved.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
        } catch (IOException e) {
            Logger.info(ImageLoader.TAG,
                    "downloadBitmap: HttpURLConnection conn, fail....");
            e.printStackTrace();
        }
        return bitmap;
    }

    // Only the first parameter is used as the URL; this runs on the AsyncTask worker thread.
    protected Bitmap loadInBackground(String... params) {
        Logger.info(ImageLoader.TAG, "doInBackground: --->:" + params[0]);
        return downloadBitmap(params[0]);
    }

    // Runs on the main thread. A cancelled task recycles its bitmap and then reports the same way
    // as a null result; the listener gets success only when a bitmap was set on the view.
    protected void deliverBitmap(Bitmap bitmap) {
        Logger.info(ImageLoader.TAG, "onPostExecute --->");

        if (isCancelled()) { // 任务被取消
            Logger.info(ImageLoader.TAG, "onPostExecute: isCancelled()");
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        if (imageViewReference != null) {
            Logger.info(ImageLoader.TAG,
                    "onPostExecute: imageViewReference != null");
            ImageView imageView = (ImageView) imageViewReference.get();
            if (imageView != null) {
                if (bitmap != null) {
                    Logger.info(ImageLoader.TAG, "Download Image Ok.....");
                    imageView.setImageBitmap(bitmap);
                } else {
                    Logger.info(ImageLoader.TAG, "Download Image fail.....");
                }
                if (loader.listener != null) {
                    loader.listener.onImageLoaded(imageView, bitmap != null);
                }
            }
        } else {
            Logger.info(ImageLoader.TAG,
                    "onPostExecute: imageViewReference == null");
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The cast needs params to be a String[] array itself, as ImageLoader.loadImage passes it;
        // an Object[] that holds strings would throw ClassCastException.
        return loadInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverBitmap((Bitmap) result);
    }
}
