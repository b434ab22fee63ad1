/*
 * Fetches a web page, collects the matching links that LinkfromPagehandler extracts, and plays one
 * of them in the in-app player. Before decoding, a trailing "stretching=" part is cut from the
 * intent URL and its value becomes the search term, which defaults to "m3u8". An empty result
 * triggers delayed retries up to the decoded count. A configured index then picks which found link
 * is played.
 */
package com.drarinor.videodownloader;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drarinor.videodownloader.netlinkentity.DecodedUrlInfo;
import com.drarinor.videodownloader.netlinkentity.LinkfromPagehandler;
import com.drarinor.videodownloader.netlinkentity.PlayerLinkUtility;
import com.drarinor.videodownloader.volley.IParsable;
import com.drarinor.videodownloader.volley.VollyUtility;

import java.util.ArrayList;

public class LinkFromWebPage extends LinkFromExternalWeb implements Response.Listener<IParsable>,Response.ErrorListener {

    private DecodedUrlInfo mUrlInfo;
    private int mNoOfRetries;
    /**
     * The search term passed to the page handler; trimStreaching may replace it before the first
     * request is made.
     */
    String searchValue = "m3u8";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_link);
        if(!mStartedVideoPlayback) {
            String inUrlValue = getIntent().getStringExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA);
            // Must run before decoding, so the "stretching=" part never reaches
            // getUrlInfoForMMSCA.
            inUrlValue = trimStreaching(inUrlValue);
            mUrlInfo = PlayerLinkUtility.getUrlInfoForMMSCA(inUrlValue);
            String noOfRetries = mUrlInfo.getValue(PlayerLinkUtility.TIME);
            mNoOfRetries = PlayerLinkUtility.getNoOfTimesInteger(noOfRetries, 1);
            playUrl();
        }
    }
    private String trimStreaching(String inUrl){

        int streachingIndex = inUrl.indexOf("stretching=");
        if(streachingIndex > -1){
            String strechingValue = inUrl.substring(streachingIndex, inUrl.length()).replaceAll("stretching=", "").replaceAll("/", "");
            // An empty value, as in a URL ending in "stretching=", keeps the previous search term,
            // while the URL is still truncated.
            if(strechingValue != null && !TextUtils.isEmpty(strechingValue)){
                searchValue = strechingValue;
            }
            inUrl = inUrl.substring(0,  streachingIndex);
        }
        return inUrl;
    }
    private void playUrl(){
        String inLoadUrl = mUrlInfo.getValue(PlayerLinkUtility.RAW);
        LinkfromPagehandler pageLink = new LinkfromPagehandler(searchValue);
        // The request is rebuilt on each retry with a new handler, so results from earlier
        // attempts are not mixed in.
        VollyUtility.sendGetRequest(inLoadUrl, pageLink, this, this, mUrlInfo.getHeader());
    }

    @Override
    public void onResponse(IParsable inParsable) {
        LinkfromPagehandler pageLink = (LinkfromPagehandler) inParsable;
        ArrayList<String> urlsInPage = pageLink.getUrlsInPage();
        if (urlsInPage == null || urlsInPage.size() <= 0) {
            // Decrements once per empty result; a starting count of 2 gives one retry before the
            // error.
            if (mNoOfRetries > 1) {
                mNoOfRetries--;
                retry();
            } else {
                handleError(pageLink.mIsGovBlocked);
            }
        } else {
            // The index defaults to 0, and a negative value or a single link selects the first
            // link.
            int userplayerIndex = PlayerLinkUtility.getNoOfTimesInteger(mUrlInfo.getValue(PlayerLinkUtility.PLAYINGINDEX), 0);
            if (urlsInPage.size() == 1 || userplayerIndex < 0) {
                String url = urlsInPage.get(0);
                playVideo(url);
            } else {
                if (userplayerIndex < urlsInPage.size()) {
                    playVideo(urlsInPage.get(userplayerIndex));
                } else {
                    // An index past the end is clamped to the last link; with 3 links and an index
                    // of 5, link 2 is played.
                    playVideo(urlsInPage.get(urlsInPage.size() - 1));
                }
            }
        }
    }
    class RetryPlayUrlRunnable implements Runnable{

        @Override
        public void run() {
            playUrl();
        }
    }

    private void retry(){
        // Created on the calling thread's looper; the delay comes from the decoded value or the
        // default.
        Handler handler = new Handler();
        String delay = mUrlInfo.getValue(PlayerLinkUtility.DELAY);
        long delayTime = PlayerLinkUtility.getNoOfTimesLong(delay, PlayerLinkUtility.DEFAULT_RETRY_DELAY);
        handler.postDelayed(new RetryPlayUrlRunnable(), delayTime);
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        handleError(false);
    }
    protected void playVideo(String url){
        if(mIsDestroyed){
            return;
        }
        playInAppPlayer(this, url, mUrlInfo.getPlayerHeader(), mUrlInfo.getAdmobAdType(),
                mUrlInfo.getAdmobAdPosition(), mUrlInfo.getAdmobRewaredAdDelay(), mUrlInfo.getAdmobBannerAdDelay());
    }
}
