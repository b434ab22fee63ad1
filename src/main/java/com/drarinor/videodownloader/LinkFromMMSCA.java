/*
 * Follows a chain of pages, each fetched with a LinkfromPagehandler that looks for one term from
 * SEARCH_TERM_FOR_URL, split on "&". The first URL found in each page becomes the next request,
 * with a Referer header naming the page it came from. mCurIndex walks the term array, and after
 * the last term is found the final page is fetched with a LinkfromWebPagehandler and its HTML is
 * loaded into the WebView, whose script passes the link out through HTMLOUT. The mCur fields
 * remember the last request so a miss can be repeated after DELAY while mNoOfRetries stays above
 * one. When the retries run out, and on any network error, an error dialog is shown.
 */
package com.drarinor.videodownloader;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drarinor.videodownloader.netlinkentity.DecodedUrlInfo;
import com.drarinor.videodownloader.netlinkentity.LinkfromPagehandler;
import com.drarinor.videodownloader.netlinkentity.LinkfromWebPagehandler;
import com.drarinor.videodownloader.netlinkentity.PlayerLinkUtility;
import com.drarinor.videodownloader.volley.IParsable;
import com.drarinor.videodownloader.volley.VollyUtility;

import java.util.HashMap;

public class LinkFromMMSCA extends JSRunnableActivity implements Response.Listener<IParsable>, Response.ErrorListener {

    /**
     * Decoded once in onCreate; it supplies the base header, retry settings and final-page markers
     * for every step.
     */
    private DecodedUrlInfo mUrlInfo;
    // for retries
    private int mNoOfRetries;
    //the URL has several search term, this index keeps track of currenly used index
    private int mCurIndex;
    /**
     * Created on the first retry and kept for later ones.
     */
    private Handler mHandler;
    /**
     * One entry per hop; the chain length equals its size.
     */
    private String[] mSearchTermArray;

    //For retry
    private String mCurVideoPlayUrl;
    /**
     * The mCur fields are overwritten by every playUrl call, so a retry always repeats the most
     * recent step.
     */
    private HashMap<String, String> mCurHeaders;
    private String mCurUrlSearchTerm;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if  (!mStartedVideoPlayback){
            View lWebViewHider = findViewById(R.id.rl_webview_hider);
            if (lWebViewHider != null){
                lWebViewHider.setVisibility(View.VISIBLE);
            }
            mUrlInfo = PlayerLinkUtility.getUrlInfoForMMSCA(getIntent().getStringExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA));
            setAdmobAdsData(mUrlInfo);
            // Defaults to 1, meaning no retries. The count is shared by the whole chain and is not
            // reset per term, so TIME of 3 allows two retries in total.
            mNoOfRetries = PlayerLinkUtility.getNoOfTimesInteger(mUrlInfo.getValue(PlayerLinkUtility.TIME), 1);
            mPlayerHeaderBundle = mUrlInfo.getPlayerHeader();
            String lFirstUrl = mUrlInfo.getValue(PlayerLinkUtility.RAW);
            // split always yields at least one element, so index 0 is present; for example, "a&b"
            // gives two terms and two hops before the final page.
            mSearchTermArray = mUrlInfo.getValue(PlayerLinkUtility.SEARCH_TERM_FOR_URL).split("&");

            mCurIndex = 0;

            //*****************************************************************************************************************************************************************
            //                                                                  Play The Video
            //*****************************************************************************************************************************************************************
            playUrl(lFirstUrl, mUrlInfo.getHeader(), mSearchTermArray[mCurIndex]);

        }
    }

    private void playUrl(String inVideoUrl, HashMap<String, String> inHeader, String inUrlSearchTerm) {
        //Play The Video
        mCurVideoPlayUrl = inVideoUrl;
        mCurHeaders = inHeader;
        mCurUrlSearchTerm = inUrlSearchTerm;

        LinkfromPagehandler linkfromPagehandler = new LinkfromPagehandler(inUrlSearchTerm);
        // The requested URL is given to the handler, which returns it through getNextRefererUrl as
        // the Referer for the next hop.
        linkfromPagehandler.setNextReferer(inVideoUrl);
        VollyUtility.sendGetRequest(inVideoUrl, linkfromPagehandler, this, this, inHeader);
    }

    @Override
    public void onResponse(IParsable response) {
        if (!mIsDestroyed) {
            if (response instanceof LinkfromPagehandler) {
                LinkfromPagehandler linkfromPagehandler = (LinkfromPagehandler) response;
                // The current term was not found in the page.
                if (linkfromPagehandler.mIsNotPresentAtStart) {
                    long lRetryDelayTime = PlayerLinkUtility.getNoOfTimesLong(mUrlInfo.getValue(PlayerLinkUtility.DELAY), PlayerLinkUtility.DEFAULT_RETRY_DELAY);
                    //search term not found, retry while retries are left
                    if (mNoOfRetries > 1) {
                        mNoOfRetries = mNoOfRetries - 1;
                        retry(lRetryDelayTime);
                    } else {
                        handleError(linkfromPagehandler.mIsGovBlocked);
                    }
                } else {
                    //search term found :)
                    mCurIndex++;
                    // Only the first URL found in the page is followed.
                    if (mCurIndex < mSearchTermArray.length) {
                        //we have not yet found all the links
                        //play the next URL
                        playUrl(linkfromPagehandler.getUrlsInPage().get(0),
                                getNewHeader(linkfromPagehandler.getNextRefererUrl()),
                                mSearchTermArray[mCurIndex]);
                    } else {
                        //all search terms found, load the last page and extract its JS functions
                        String lUrl = linkfromPagehandler.getUrlsInPage().get(0);
                        HashMap<String, String> lHeader = getNewHeader(linkfromPagehandler.getNextRefererUrl());
                        // The script text is null here, so the handler works with the page content
                        // alone.
                        VollyUtility.sendGetRequest(lUrl, new LinkfromWebPagehandler(mUrlInfo.getValue(PlayerLinkUtility.JS_FUNCTION_START),
                                mUrlInfo.getValue(PlayerLinkUtility.JS_FUNCTION_END), mUrlInfo.getValue(PlayerLinkUtility.JS_REPLACE_WEB_KEY),
                                null, PlayerLinkUtility.getNoOfTimesInteger(mUrlInfo.getValue(PlayerLinkUtility.PLAYINGINDEX), 0)), this, this, lHeader);

                    }
                }
            } else {
                //It is LinkfromWebPagehandler . Hence simply display it
                webView.loadData(((LinkfromWebPagehandler) response).getmWebData(), "text/html", "UTF-8");
            }
        }
    }

    private void retry(long inRetryDelayTime) {
        // A retry is never scheduled after destroy; RetryPlayRunnable itself does not check
        // mIsDestroyed.
        if (!mIsDestroyed) {
            if (mHandler == null) {
                mHandler = new Handler();
            }
            // A new runnable is posted for each retry; it reads the mCur fields when it runs.
            mHandler.postDelayed(new RetryPlayRunnable(), inRetryDelayTime);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network failures at any hop end the chain with the generic dialog instead of using the
        // retry count.
        handleError(false);
    }


    //**********************************************************************************************************************************
    //                      Utility
    //**********************************************************************************************************************************


    public HashMap<String, String> getNewHeader(String inRefererUrl) {
        // A fresh map is used, so adding the Referer leaves the map returned by getHeader
        // unchanged, and every hop starts from the same base header.
        HashMap<String, String> lHeader = new HashMap<String, String>();
        lHeader.putAll(mUrlInfo.getHeader());
        lHeader.put(PlayerLinkUtility.REFERER_HEADER, inRefererUrl);
        return lHeader;
    }

//**********************************************************************************************************************************
//                      Retry
//**********************************************************************************************************************************

    class RetryPlayRunnable implements Runnable {

        @Override
        public void run() {
            //play the url again
            playUrl(mCurVideoPlayUrl, mCurHeaders, mCurUrlSearchTerm);
        }
    }

}
