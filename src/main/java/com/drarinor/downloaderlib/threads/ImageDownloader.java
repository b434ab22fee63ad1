/*
 * Loads bitmaps for queued views on one background thread through ImageCache, newest request
 * first, and gives each bitmap to its view only if the view still shows the same URL. Views are
 * held by weak reference, so a collected view is just skipped. The run ends when the stack is
 * empty or the download budget reaches 0, and then the thread removes itself from ImageCache.
 */
package com.drarinor.downloaderlib.threads;

import android.graphics.Bitmap;

import com.drarinor.downloaderlib.entity.ImageDownloadbleView;
import com.drarinor.downloaderlib.utils.ImageCache;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class ImageDownloader extends Thread
{
    private Stack<WeakReference<ImageDownloadbleView>> mStack = new Stack<>();
    public static final int MAX_COUNT = 15;
    private int maxDownload;
    private boolean mCache;
    public ImageDownloader(ImageDownloadbleView inDownloader, boolean inCache)
    {
        if(inDownloader !=null)
        mStack.add(new WeakReference<>(inDownloader));
        // The budget starts at 15, and each popped entry costs 1, skipped or not. download() adds
        // 1 only while the budget is below 5.
        maxDownload = MAX_COUNT;
        mCache = inCache;
    }

    public void download(ImageDownloadbleView imageView, boolean inCache)
    {
        mCache = inCache;
        try {
            if(mStack!=null) {
                // More than 15 pending requests are all discarded before the new one is pushed, so
                // only the newest survives.
                if (mStack.size() > MAX_COUNT) {
                    mStack.clear();
                }
                mStack.add(new WeakReference<>(imageView));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if(maxDownload < 5)
        {
            maxDownload++;
        }

    }

    @Override
    public void run()
    {
        while(mStack!=null && !mStack.isEmpty() && maxDownload > 0) {
            try {
                ImageDownloadbleView data = mStack.pop().get();
                if(data == null)
                {
                    maxDownload--;
                    continue;
                }
                String url = data.getUrl();
                if(url==null)
                {
                    maxDownload--;
                    continue;
                }
                Bitmap dldBitmap = ImageCache.getImageFromUrl(url,mCache);
                String curUrl = data.getUrl();
                // data was already checked non-null above, so this test never skips.
                if(data==null)
                {
                    maxDownload--;
                    continue;
                }
                // The view may have been rebound to another URL during the load, so the bitmap is
                // set only on a case-insensitive match.
                if(curUrl!=null  && url.equalsIgnoreCase(curUrl))
                {
                    data.setBitmapImage(dldBitmap);
                }
                // The bitmap is cached even when the view no longer wants it.
                ImageCache.addImage(url,dldBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            maxDownload--;
        }
        ImageCache.clearThreadVariable(this);
    }
}
