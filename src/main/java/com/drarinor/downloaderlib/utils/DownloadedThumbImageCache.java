/*
 * Keeps an in-memory map from image URL to a weakly held bitmap and fills views from it. Misses go
 * to one shared ThumbImageCreatorThread. Both statics are created lazily. A live thread receives
 * further views through addItem; otherwise a new thread is started. setBitmap stores results, and
 * stopThumbCreation calls stopThread on a live thread.
 */
package com.drarinor.downloaderlib.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.drarinor.downloaderlib.entity.ImageDownloadbleView;
import com.drarinor.downloaderlib.threads.ThumbImageCreatorThread;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class DownloadedThumbImageCache {
	private static  ThumbImageCreatorThread smDownloadThread;
	/**
	 * Weak references let bitmaps be collected, and a cleared entry counts as a miss.
	 */
	private static HashMap<String, WeakReference<Bitmap>> smCachedImages;

	/**
	 * Shows the cached image immediately if present, otherwise hands the view
	 * to the thumb creator thread.
	 * 
	 * @param inDownloadable view to fill
	 */
	public static  void getImage(ImageDownloadbleView inDownloadable) {
		if (smCachedImages == null) {
			smCachedImages = new HashMap<String, WeakReference<Bitmap>>();
		}

		String imgUrl = inDownloadable.getUrl();

		// An empty or null URL hides the view instead of loading an image.
		if (TextUtils.isEmpty(imgUrl)) {
			inDownloadable.setVisibility(View.GONE);
		} else {
			WeakReference<Bitmap> bitmapRef = smCachedImages.get(imgUrl);
			if (bitmapRef != null && bitmapRef.get() != null) {
				inDownloadable.setImageBitmap(bitmapRef.get());
				inDownloadable.setVisibility(View.VISIBLE);
			} else {
				setImgInThread(inDownloadable);
			}
		}
	}

	private static void setImgInThread(ImageDownloadbleView inDownloadable) {
		// Any exception is swallowed, and the view stays as it was.
		try {
			if (smDownloadThread != null && smDownloadThread.isAlive()) {
				if (smDownloadThread != null) {
					smDownloadThread.addItem(inDownloadable);
				}
			} else {
				smDownloadThread = new ThumbImageCreatorThread(inDownloadable);
				smDownloadThread.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only drops the reference, so the next miss starts a new thread.
	 */
	public static void stopThead() {
		smDownloadThread = null;
	}

	public static void setBitmap(String inUrl, Bitmap inBitmap) {
		if (smCachedImages == null) {
			smCachedImages = new HashMap<String, WeakReference<Bitmap>>();
		}
		// A null URL is ignored; a null bitmap is stored but reads as a miss.
		if (inUrl != null) {
			smCachedImages.put(inUrl, new WeakReference<Bitmap>(inBitmap));
		}
	}

	public static void stopThumbCreation() {
		if (smDownloadThread != null && smDownloadThread.isAlive()) {
			smDownloadThread.stopThread();
		}
	}

}
