/*
 * Gives Volley's ImageLoader an in-memory bitmap cache keyed by request URL, which drops the least
 * recently used images once the total size passes the limit.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.common;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley 图片内存缓存
 */
public class BitmapCache implements ImageLoader.ImageCache {

    /**
     * The capacity is in bytes because sizeOf returns each bitmap's byte count, so 8 * 1024 * 1024
     * allows 8 MiB of pixels.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
