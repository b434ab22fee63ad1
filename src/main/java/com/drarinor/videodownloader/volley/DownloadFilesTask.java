/*
 * Reads a URL's file-cached response body on a background thread, feeds it to the given parser,
 * and hands that same parser to the listener on the UI thread; read or parse failures are
 * swallowed, so the listener is still called.
 */
package com.drarinor.videodownloader.volley;

import android.os.AsyncTask;

import com.drarinor.videodownloader.HDVideoPlayerApplication;

class DownloadFilesTask extends AsyncTask<String, Integer, IParsable> {
    private IParsable mParsable;
    private IFileSystemCache mListner;
    public DownloadFilesTask(IParsable inParsable, IFileSystemCache inListner) {
        mParsable = inParsable;
        mListner = inListner;
    }

    protected IParsable doInBackground(String... curURL) {
        try {
            mParsable.parseData(VollyUtility.getCacheData(HDVideoPlayerApplication.getContext(), curURL[0]));
        } catch (Exception e) { }
        return mParsable;
    }

    protected void onProgressUpdate(Integer... progress) { }

    protected void onPostExecute(IParsable result) {
        mListner.onFileSystemCache(mParsable);
    }
}
