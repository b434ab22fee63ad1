/*
 * Queues GET requests through the shared Volley queue and keeps a file cache of response bodies.
 * Each body is stored in a CachedRequest folder under the external or internal cache directory.
 * The file is named by the decimal hashCode of its URL. GsonRequest writes these files and
 * DownloadFilesTask reads them. File errors are swallowed, so a failed read shows up as null and a
 * failed write is silent.
 */
package com.drarinor.videodownloader.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.drarinor.videodownloader.HDVideoPlayerApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

public class VollyUtility {
    /**
     * 60,000 ms for the first attempt. DefaultRetryPolicy(timeout, 1, 1f) allows one retry and
     * grows the timeout by the backoff: 60,000 + 60,000 × 1 = 120,000 ms.
     */
    private static int initialTimeoutMs = 60000;
    private static final String CACHE_FOLDER_NAME = "CachedRequest";

    public static void sendGetRequest(String inUrl, IParsable inParasable, Response.Listener<IParsable> inListner, Response.ErrorListener inErrorListner) {
        GsonRequest request = new GsonRequest(Request.Method.GET, inUrl, inParasable, inListner, inErrorListner);
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        // This turns on Volley's own disk cache in the "logos" folder, which is separate from the
        // CachedRequest files.
        request.setShouldCache(true);
        request.setRetryPolicy(new DefaultRetryPolicy(initialTimeoutMs, 1, 1f));
        requestQueue.add(request);
    }

    public static void sendGetRequest(String inUrl, IParsable inParasable, Response.Listener<IParsable> inListner, Response.ErrorListener inErrorListner, HashMap<String, String> headers) {
        GsonRequest request = new GsonRequest(Request.Method.GET, inUrl, inParasable, inListner, inErrorListner);
        request.setHeaders(headers);
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        // 5 * 60 * 1000 = 300,000 ms for the first attempt, with one retry. shouldCache is left at
        // Volley's default.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 1, 1f));
        requestQueue.add(request);
    }
    public static String getCacheData(Context inContext, String inURL) {
        String output = null;
        try {
            // String.hashCode of the URL names the file, so the same URL always maps to the same
            // file in both reading and writing.
            File curFile = new File(getCacheDirectory(inContext) + "/" + inURL.hashCode());
            if (curFile.exists()) {
                FileInputStream input = new FileInputStream(curFile);

                // The body is read in 1,024-char chunks until read returns -1, decoded with the
                // platform default charset, which is UTF-8 on Android.
                char[] cBuffer = new char[1024];
                Reader  InReader  = new InputStreamReader(input);
                int iRead;
                StringBuilder StrResp = new StringBuilder();
                do
                {
                    iRead = InReader.read(cBuffer, 0, cBuffer.length);
                    if (iRead > 0)
                        StrResp.append(cBuffer, 0, iRead);
                }
                while (iRead >= 0);
                input.close();
                InReader.close();
                output =  StrResp.toString();
            }
        } catch (Exception e) {

        }
        // The result is null when no file exists or the read throws.
        return output;
    }
    private static String getCacheDirectory(Context inContext) {
        // The folder is created on first use under the external cache directory, or under the
        // app's own cache directory when no external storage is usable.
        File cacheDir = inContext.getExternalCacheDir() != null ? inContext.getExternalCacheDir() : inContext.getCacheDir();
        File file = new File(cacheDir.getAbsoluteFile() + "/" + CACHE_FOLDER_NAME);
        if (!file.exists()) file.mkdirs();
        return file.getAbsolutePath();
    }
    /**
     * Overwrites any earlier body for the URL. getBytes uses the default charset, which matches
     * the reader in getCacheData.
     */
    public static void cacheData(String inFileData, String inURL) throws IOException {
        try {
            File curFile = new File(getCacheDirectory(HDVideoPlayerApplication.getContext()) + "/" + inURL.hashCode());
            if (!curFile.exists()) {
                curFile.createNewFile();
            }
            FileOutputStream outputStram = new FileOutputStream(curFile);
            outputStram.write(inFileData.getBytes());
            outputStram.flush();
            outputStram.close();
        } catch (Exception e) {

        }
    }
}
