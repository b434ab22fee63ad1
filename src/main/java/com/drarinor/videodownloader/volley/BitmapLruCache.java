/*
 * Gives Volley's ImageLoader a URL-keyed LruCache whose limit counts bytes, evicting least
 * recently used bitmaps once their summed sizes pass it.
 */
package com.drarinor.videodownloader.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache for ImageLoader, bounded by the bitmaps' byte count.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache(int inMaxSizeBytes) {
        super(inMaxSizeBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Weighing each entry by its bitmap's bytes makes the constructor's limit a byte budget,
        // not an entry count.
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
