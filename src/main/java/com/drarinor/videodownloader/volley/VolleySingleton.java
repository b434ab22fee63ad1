/*
 * Lazily builds one shared Volley request queue and image loader from the application context. The
 * queue keeps Volley's HTTP cache in a "logos" folder under the external cache directory, or the
 * internal one when external is unavailable. It is started as soon as it is built. The image
 * loader issues its requests on that same queue and keeps bitmaps in a BitmapLruCache.
 */
package com.drarinor.videodownloader.volley;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.drarinor.videodownloader.HDVideoPlayerApplication;

import java.io.File;

public class VolleySingleton {
    private static VolleySingleton mInstance = null;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    /**
     * 25 * 1024 * 1024 = 26,214,400, passed only to BitmapLruCache; the DiskBasedCache keeps its
     * own default size.
     */
    private static final int DEFAULT_DISK_USAGE_BYTES = 25 * 1024 * 1024; 		// Size passed to the bitmap cache
    private static final String DEFAULT_CACHE_DIR = "logos"; 					// Default cache folder name


    private VolleySingleton(Context context) {
        init(context);
    }

    private static RequestQueue newRequestQueueForDiskBasedCache(Context context) {
        File rootCache = context.getExternalCacheDir();
        if (rootCache == null)
            rootCache = context.getCacheDir();
        File cacheDir = new File(rootCache, DEFAULT_CACHE_DIR);
        // The result of mkdirs is ignored, so an existing folder is fine.
        cacheDir.mkdirs();

        DiskBasedCache cache = new DiskBasedCache(cacheDir);
        Network network = new BasicNetwork(new HurlStack());
        RequestQueue output = new RequestQueue(cache, network);
        // Starting the queue here lets requests added later be dispatched without further setup.
        output.start();
        return output;
    }

    /**
     * @return instance of the singleton
     */
    public static VolleySingleton getInstance() {
        // The first call needs HDVideoPlayerApplication's context to be available, because the
        // queue and loader are built here.
        if (mInstance == null) {
            mInstance = new VolleySingleton(HDVideoPlayerApplication.getContext());
        }

        return mInstance;
    }

    private void init(Context context) {
        ImageLoader.ImageCache imageCache = new BitmapLruCache(DEFAULT_DISK_USAGE_BYTES);
        this.mRequestQueue = newRequestQueueForDiskBasedCache(context);
        this.mImageLoader = new ImageLoader(mRequestQueue, imageCache);
    }

    /**
     *	Throws if the <code>RequestQueue</code> has not been initialized
     *
     * @return requestQueue
     */
    public RequestQueue getRequestQueue() {
        // init sets both fields in the constructor, so an instance from getInstance takes this
        // branch.
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue is not initialized");
        }
    }

    /**
     *
     *	Throws if the <code>ImageLoader</code> has not been initialized
     *
     * @return imageLoader
     */
    public ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader is not initialized");
        }
    }
}
