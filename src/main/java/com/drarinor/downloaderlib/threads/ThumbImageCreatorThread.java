/*
 * Builds video thumbnails for queued views on a background thread, newest first, and handles at
 * most 6 views per run. Each view's URL first looks up a stored bitmap, keyed by the URL's hash
 * code, in the VideoThumbImages store. If none is found, a mini thumbnail is made from the video
 * and its bytes are cached. The bitmap is set on the view only if the view still shows that URL,
 * and it is also recorded in DownloadedThumbImageCache. stopThread ends the loop between items,
 * and DownloadedThumbImageCache is notified when the thread exits.
 */
package com.drarinor.downloaderlib.threads;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.drarinor.downloaderlib.entity.ImageDownloadbleView;
import com.drarinor.downloaderlib.utils.DownloadedThumbImageCache;
import com.drarinor.downloaderlib.utils.ImageCache;
import com.drarinor.downloaderlib.utils.VolleyUtils;

import java.util.Stack;

public class ThumbImageCreatorThread extends Thread
{
    public static final String VIDEO_THUMB_IMAGES = "VideoThumbImages";
    /**
     * Counts down once per popped item, including failed ones, so a run handles at most 6.
     */
    private int mAtmost = 6;
    private Stack<ImageDownloadbleView> mDownloadList = new Stack<>();
    /**
     * Volatile because stopThread writes it from another thread while run reads it.
     */
    private volatile boolean mStopped;

    public ThumbImageCreatorThread(ImageDownloadbleView inDownloadItem)
    {
        if(inDownloadItem != null) {
            mDownloadList.push(inDownloadItem);
        }
    }

    public void addItem(ImageDownloadbleView inDownloadItem)
    {
        // More than 10 queued views clears the whole stack first; a view already queued (by
        // equals) is not pushed twice.
        if(mDownloadList.size()>10)
        {
            mDownloadList.clear();
        }
        if(mDownloadList!=null && inDownloadItem!=null && !mDownloadList.contains(inDownloadItem)) {
            mDownloadList.push(inDownloadItem);
        }
    }

    @Override
    public void run()
    {
        while(!mDownloadList.isEmpty() && mAtmost>0 && !mStopped ) {
            try {
                ImageDownloadbleView lastElement = mDownloadList.pop();
                // The inner catch also takes Error, so an OutOfMemoryError while decoding one
                // video skips that item and the loop goes on.
                try {
                    if (lastElement != null) {
                            String url = lastElement.getUrl();
                            String hashCode =String.valueOf(url.hashCode());
                            Bitmap bitmap = ImageCache.getStoredBitmap(hashCode,VIDEO_THUMB_IMAGES);
                            if(bitmap==null)
                            {
                                // The URL is used as a local file path here; a null result is
                                // still set on the view and recorded in the cache below.
                                bitmap = ThumbnailUtils.createVideoThumbnail(url
                                        , MediaStore.Images.Thumbnails.MINI_KIND);
                                 if(bitmap!=null)
                                 {
                                     VolleyUtils.cacheFile(url, VolleyUtils.getBytesFromBitmap(bitmap),VIDEO_THUMB_IMAGES);
                                 }
                            }
                            String toBeSetUrl = lastElement.getUrl();
                            if (toBeSetUrl != null && toBeSetUrl.equalsIgnoreCase(url)) {
                                    lastElement.setBitmapImage(bitmap);
                            }
                            DownloadedThumbImageCache.setBitmap(url, bitmap);
                    }
                }catch(Exception | Error e){}

                mAtmost--;
            }catch(Exception e) {}
        }
        // Runs on every exit from the loop: empty stack, 6 items handled, or stopThread.
        DownloadedThumbImageCache.stopThead();
    }

    public void stopThread() {
        mStopped = true;
    }
}
