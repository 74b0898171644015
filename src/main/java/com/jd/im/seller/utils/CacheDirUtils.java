/*
 * Resolves the app's cache directory on every call and builds named files under it: hashed names
 * for compressed copies, and timestamped names for new recordings and camera pictures. A static
 * field keeps the camera Uri between createCameraImageUri and getCameraImageUri. getPathFromUri
 * turns a file Uri or a media Uri back into a file path.
 */
package com.jd.im.seller.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jd.im.seller.BaseApplication;

import java.io.File;

/**
 * The app's cache directory and the files kept in it (downloaded images and voice,
 * compressed images, recorded voice, camera pictures, the update apk).
 */
public final class CacheDirUtils {

    /**
     * The Uri last handed to the camera, read back when the camera returns.
     */
    private static Uri cameraImageUri;

    /**
     * The external cache directory when there is one, else the internal one.
     */
    public static File getCacheDir() {
        // The application object serves as the context, so no Activity is needed.
        Context context = BaseApplication.getInstance();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getCacheDirPath() {
        return getCacheDir().getAbsolutePath();
    }

    /**
     * 缓存目录下名为name的文件
     */
    public static File getCacheFile(String name) {
        return new File(getCacheDir(), name);
    }

    /**
     * The file that holds the compressed copy of srcFile.
     */
    public static File getCompressedFile(File srcFile) {
        if (srcFile == null) {
            return null;
        }
        // Integer.toHexString prints negative hashes as unsigned, so a hash of -1 gives
        // compressed_ffffffff.png. The same source path always maps to the same name, and a later
        // compression overwrites the earlier copy.
        return getCacheFile("compressed_" + Integer.toHexString(srcFile.getAbsolutePath().hashCode()) + ".png");
    }

    /**
     * 新的录音文件路径
     */
    public static String createAudioFilePath() {
        // The name is a millisecond timestamp, so two calls in the same millisecond return the
        // same path.
        return getCacheFile("audio_" + System.currentTimeMillis() + ".spx").getAbsolutePath();
    }

    /**
     * A new file for the camera to write the picture to. It is a plain file Uri, so that
     * getCameraImageUri().getPath() is the picture's path.
     */
    public static Uri createCameraImageUri() {
        File imageFile = getCacheFile("camera_" + System.currentTimeMillis() + ".jpg");
        // Each call replaces the remembered Uri, so only the most recent camera request can be
        // read back, and the value is lost if the process is restarted.
        cameraImageUri = Uri.fromFile(imageFile);
        return cameraImageUri;
    }

    public static Uri getCameraImageUri() {
        return cameraImageUri;
    }

    /**
     * A file Uri gives its path, a content Uri the file path the media store
     * holds for it; null when there is none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri is answered without querying the content resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // The DATA column holds the stored file path. A null cursor, or one with no rows, leaves
        // the result null.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
