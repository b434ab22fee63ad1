/*
 * Resolves a video link by optionally downloading a script, then downloading a page whose HTML is
 * loaded into the WebView, where a page script reports the link through HTMLOUT. onCreate decodes
 * the intent extra into mUrlInfo. If that info names a JS download URL, the script is fetched
 * first and its text kept in mDownloadedJsData, and playUrl then fetches the RAW page with a
 * LinkfromWebPagehandler built from the function markers, replace key, script text and playing
 * index. onResponse tells the two results apart by type. A page with no function names is fetched
 * again after a delay while retries remain; otherwise, and on any network error, an error dialog
 * is shown.
 */
package com.drarinor.videodownloader;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drarinor.videodownloader.entity.JavaScriptData;
import com.drarinor.videodownloader.media.Util;
import com.drarinor.videodownloader.netlinkentity.DecodedUrlInfo;
import com.drarinor.videodownloader.netlinkentity.LinkfromWebPagehandler;
import com.drarinor.videodownloader.netlinkentity.PlayerLinkUtility;
import com.drarinor.videodownloader.volley.IParsable;
import com.drarinor.videodownloader.volley.VollyUtility;

import java.util.ArrayList;

/**
 * Gathers the url from a web-page which generates JavaScript
 */

public class LinkFromJSWeb extends JSRunnableActivity implements Response.Listener<IParsable>, Response.ErrorListener {

    /**
     * Decoded once in onCreate; later requests, retries and the error path all read their values
     * from it.
     */
    private DecodedUrlInfo mUrlInfo;
    // for retries
    private int mNoOfRetries;
    /**
     * Created lazily by retry and reused for every delayed refetch.
     */
    private Handler mHandler;
    private Runnable mRetryRunnable;
    /**
     * Null when no script URL was given; RetryRunnable passes it again so retries do not download
     * the script a second time.
     */
    private String mDownloadedJsData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped for an instance recreated after playback started, since onResume will finish it.
        if (!mStartedVideoPlayback){
            // The view with id rl_webview_hider is shown only if the layout contains it.
            View lWebViewHider = findViewById(R.id.rl_webview_hider);
            if (lWebViewHider != null){
                lWebViewHider.setVisibility(View.VISIBLE);
            }
            mUrlInfo = PlayerLinkUtility.getUrlInfoForMMSCA( getIntent().getStringExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA) );
            String lJsUrl = mUrlInfo.getValue(PlayerLinkUtility.JS_DOWNLOAD_URL);
            mPlayerHeaderBundle = mUrlInfo.getPlayerHeader();
            // With TIME absent the count is -1, and a value of -1 or 1 means the first empty
            // result goes straight to the error dialog; for example, TIME of 3 allows two
            // refetches.
            mNoOfRetries = PlayerLinkUtility.getNoOfTimesInteger(mUrlInfo.getValue(PlayerLinkUtility.TIME), -1);
            setAdmobAdsData(mUrlInfo);
            // Without a script URL the page is fetched at once with null script text.
            if(lJsUrl == null){
                playUrl(null);
            }else {
                downloadJs(lJsUrl);
            }
        }
    }

    private void downloadJs(String inJsUrl){
        VollyUtility.sendGetRequest(inJsUrl, new JavaScriptData(), this, this);
    }

    private void playUrl(String inScriptText) {
        // Each call builds a new handler with the same settings, so a retry repeats the identical
        // request.
        VollyUtility.sendGetRequest(mUrlInfo.getValue(PlayerLinkUtility.RAW), new LinkfromWebPagehandler(mUrlInfo.getValue(PlayerLinkUtility.JS_FUNCTION_START),
                mUrlInfo.getValue(PlayerLinkUtility.JS_FUNCTION_END), mUrlInfo.getValue(PlayerLinkUtility.JS_REPLACE_WEB_KEY), inScriptText, PlayerLinkUtility.getNoOfTimesInteger(mUrlInfo.getValue(PlayerLinkUtility.PLAYINGINDEX), 0)), this, this, mUrlInfo.getHeader());
    }
    @Override
        public void onResponse(IParsable response) {
        if (!mIsDestroyed) {
            if (response instanceof LinkfromWebPagehandler) {
                LinkfromWebPagehandler linkfromWebPagehandler = (LinkfromWebPagehandler) response;
                ArrayList<String> nameList = linkfromWebPagehandler.getFunctionNameList();
                // Function names were found, so the HTML is loaded and its script is expected to
                // call processHTML with the link.
                if (nameList != null && !nameList.isEmpty()) {
                    webView.loadData(linkfromWebPagehandler.getmWebData(), "text/html", "UTF-8");
                } else {
                    //no functions found, retry while retries are left
                    if (mNoOfRetries > 1) {
                        mNoOfRetries = mNoOfRetries - 1;
                        retry();
                    } else {
                        // Out of retries; the dialog wording depends on whether Util flags the
                        // returned page data as blocked.
                        handleError(Util.isGovBloackedUrl(linkfromWebPagehandler.getmWebData()));
                    }
                }
            } else if (response instanceof JavaScriptData) {
                mDownloadedJsData = ((JavaScriptData) response).getmJavaScriptdata();
                // This is the script download completing, which now triggers the page request with
                // the script text.
                playUrl(mDownloadedJsData);
            }
        }

    }

    private void retry(){
        //get Retry Delay
        long lRetryDelay = PlayerLinkUtility.getNoOfTimesLong(mUrlInfo.getValue(PlayerLinkUtility.DELAY), PlayerLinkUtility.DEFAULT_RETRY_DELAY);
        if (mHandler == null){
            mHandler = new Handler();
        }
        if (mRetryRunnable == null){
            // Built once, so every retry posts the same runnable on the same handler.
            mRetryRunnable = new RetryRunnable();
        }
        //retry after the delay
        mHandler.postDelayed(mRetryRunnable, lRetryDelay);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any network failure, for either the script or the page, shows the generic dialog without
        // retrying.
        handleError(false);
    }

    //**********************************************************************************************************************************
    //                      Inner Classes
    //**********************************************************************************************************************************

    class RetryRunnable implements Runnable {

        @Override
        public void run() {
            // The activity may have been destroyed during the delay, in which case no new request
            // is sent.
            if (!mIsDestroyed) {
                playUrl(mDownloadedJsData);
            }
        }
    }

}
