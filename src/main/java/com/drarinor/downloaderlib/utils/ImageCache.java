/*
 * A two-level image cache: an in-memory map from key to weakly held bitmap, and files on external
 * storage named by the URL's hash code. setBitmap serves hits from memory and passes misses to one
 * shared ImageDownloader thread, reusing it while it is alive. getImageFromUrl reads the disk copy
 * or, when online, fetches the bytes and optionally caches them, then decodes them downsampled.
 * clearThreadVariable forgets a thread only if it is still the current one.
 */
package com.drarinor.downloaderlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.drarinor.downloaderlib.DownloadApplication;
import com.drarinor.downloaderlib.entity.ImageDownloadbleView;
import com.drarinor.downloaderlib.threads.ImageDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageCache {

    /**
     * Keys are URLs from setBitmap and whatever ids callers pass to addImage, all in one map.
     */
    public static HashMap<String, WeakReference<Bitmap>> smWeakHashMap;
    private static ImageDownloader smImgDownloader;

    /**
     * Returns false on every path; a null URL does nothing, and exceptions are swallowed.
     */
    public static synchronized boolean setBitmap(String urlString, ImageDownloadbleView imageView, boolean inCache) {
        try {
            if (urlString != null) {
                if (smWeakHashMap == null) {
                    smWeakHashMap = new HashMap<>();
                }
                WeakReference<Bitmap> imageRef = smWeakHashMap.get(urlString);
                if (imageRef != null && imageRef.get() != null) {
                    imageView.setImageBitmap(imageRef.get());
                } else {
                    if (imageView != null) {
                        downloadImage(imageView, inCache);
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    private static void downloadImage(ImageDownloadbleView imageView, boolean inCache) {
        // A live thread takes the view as a further job; otherwise a new thread starts with it as
        // the first.
        if (smImgDownloader != null && smImgDownloader.isAlive()) {
            smImgDownloader.download(imageView, inCache);
        } else {
            smImgDownloader = new ImageDownloader(imageView, inCache);
            smImgDownloader.start();
        }
    }

    /**
     * Returns null when no bytes are found, decoding fails or loading throws.
     */
    public static Bitmap getImageFromUrl(String inUrl, boolean inCache) {
        try {
            byte[] imgData = getFile(DownloadApplication.getContext(), inUrl, inCache);
            if (imgData != null) {
                return decodeFile(imgData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the size first without allocating pixels, then decodes with a power-of-two sample
     * size. The size is halved while both sides exceed 480: 2000x1000 goes to 1000x500 and then
     * 500x250, so scale is 4, while 1000x400 keeps scale 1.
     */
    private static Bitmap decodeFile(byte[] inArr) {

        // Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(inArr, 0, inArr.length, options);

        // The new size we want to scale to
        int scale = 1;

        int width_tmp = options.outWidth;
        int height_tmp = options.outHeight;
        while (width_tmp > 480 && height_tmp > 480) {
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = scale;
        options.inScaled = false;
        return BitmapFactory.decodeByteArray(inArr, 0, inArr.length, decodeOptions);
    }

    private static byte[] getFile(Context inContext, String inUrl, boolean inIsCache) {
        try {

            String Filepath = null;
            // The cache file name is the URL's decimal hash code, which may be negative, so URLs
            // with equal hashes share one file.
            String inFileName = "" + inUrl.hashCode();

            // chk if external storage is mounted
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Filepath = VolleyUtils.getAbsouteSdCardPath(inFileName, DownloadApplication.getContext(), VolleyUtils.FOLDER_IMAGE_CACHE);
            }
            if (Filepath != null) {
                File file = new File(Filepath);
                byte[] fileInfo;
                // A readable disk copy wins; an unreadable one falls through to the network.
                if (file.exists()) {
                    fileInfo = VolleyUtils.readDataFrom(file);
                    if (fileInfo != null) {
                        return fileInfo;
                    }
                }
                // chk internet
                if (VolleyUtils.isOnline(inContext)) {
                    fileInfo = VolleyUtils.getByteDataFromServer(inUrl);

                    // The bytes are returned whether or not caching is requested.
                    if (inIsCache) {
                        VolleyUtils.cacheFile(inUrl, fileInfo,
                                VolleyUtils.FOLDER_IMAGE_CACHE);
                    }

                    return fileInfo;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    public static void addImage(String videoId, Bitmap bitmap) {
        if (videoId != null && bitmap != null) {
            if (smWeakHashMap == null) {
                smWeakHashMap = new HashMap<>();
            }
            smWeakHashMap.put(videoId, new WeakReference<>(bitmap));
        }
    }

    /**
     * Clears the field only if it still points at this thread, so a newer thread is not forgotten.
     */
    public static void clearThreadVariable(ImageDownloader imageDownloader) {
        if (smImgDownloader != null && smImgDownloader == imageDownloader) {
            smImgDownloader = null;
        }
    }

    /**
     * A disk-only lookup by the given file name in the given folder; nothing is fetched or added
     * to the memory map.
     */
    public static Bitmap getStoredBitmap(String inFileName, String cacheFolder) {

        String Filepath = null;

        try {

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Filepath = VolleyUtils.getAbsouteSdCardPath(inFileName, DownloadApplication.getContext(), cacheFolder);
            }
            if (Filepath != null) {
                File file = new File(Filepath);
                if (file.exists()) {
                    byte[] bytes = VolleyUtils.readDataFrom(file);
                    if (bytes != null) {
                        return decodeFile(bytes);
                    }
                }
            }

        } catch (Exception e) {

        }
        return null;
    }

}
