/*
 * Keeps two in-memory LRU caches, one for strings and one for bitmaps, and derives per-wid session
 * ids on top of the string cache. Both limits count entries, since neither cache overrides sizeOf.
 */
package com.jd.im.seller.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.jd.im.seller.SessionManager;

import java.util.Map;

/**
 * 缓存工具类
 * 
 */
public final class CacheUtils {

    private static final String TAG = CacheUtils.class.getSimpleName();

    /**
     * 最多缓存50个字符串
     */
    private static LruCache<String, String> stringCache = new LruCache<String, String>(50);

    /**
     * 缓存最大十张图片
     */
    private static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(10);

    /**
     * 获取串与配置信息关联的sid或””
     */
    public static String getSessionId(String wid) {
        String sid = "";
        // A null or empty wid returns an empty string without touching the cache.
        if (!TextUtils.isEmpty(wid)) {
            // The key joins wid with the current session sid, so another login gives another id;
            // for wid "w1" and sid "s" the key is "w1s" and the id is "wid-" plus its digest.
            String cacheKey = wid + SessionManager.getInstance().getSid();
            sid = getString(cacheKey);
            if (TextUtils.isEmpty(sid)) {
                Logger.debug(TAG, "从Cache中未获得sid");
                sid = "wid-" + Md5Utils.digest(cacheKey);
                putString(cacheKey, sid);
            } else {
                Logger.debug(TAG, "从Cache中获得了sid");
            }
        }
        return sid;
    }

    /**
     * 清空所有缓存
     */
    public static void clearCache() {
        // 清空字符串缓存
        Map<String, String> stringMap = stringCache.snapshot();
        String value = null;
        // Looping over the snapshot copy lets entries be removed from the live cache during the
        // loop.
        for (String key : stringMap.keySet()) {
            value = stringCache.remove(key);
            Logger.debug(TAG, key + "=" + value + "从缓存中移除");
        }
        // 清空图片缓存
        Map<String, Bitmap> bitmapMap = bitmapCache.snapshot();
        for (String key : bitmapMap.keySet()) {
            Bitmap bitmap = bitmapCache.remove(key);
            if (bitmap != null) {
                // Removed bitmaps are recycled, so any caller still holding one must not draw it
                // afterwards.
                bitmap.recycle();
            }
            Logger.debug(TAG, key + "=" + value + "从缓存中移除");
        }
    }

    public static void putBitmap(String key, Bitmap bitmap) {
        bitmapCache.put(key, bitmap);
    }

    public static void putString(String key, String value) {
        stringCache.put(key, value);
    }

    public static Bitmap getBitmap(String key) {
        return bitmapCache.get(key);
    }

    public static String getString(String key) {
        return stringCache.get(key);
    }
}
