/*
 * Resolves a video stream address in two network steps and hands it to the in-app player. The
 * launching intent's URL is decoded into a DecodedUrlInfo that supplies every key, header and ad
 * setting used here. playUrl fetches a page that yields a pk string and possibly an address URL.
 * handlePkString then either queries that address URL, whose answer is the second kind of response
 * to onResponse, or picks a host from a configured "&"-separated list. An empty pk string triggers
 * delayed retries, and network errors go to handleError.
 */
package com.drarinor.videodownloader;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drarinor.videodownloader.entity.PKLinkFromWebPage;
import com.drarinor.videodownloader.entity.SCIpInfoparser;
import com.drarinor.videodownloader.netlinkentity.DecodedUrlInfo;
import com.drarinor.videodownloader.netlinkentity.PlayerLinkUtility;
import com.drarinor.videodownloader.volley.IParsable;
import com.drarinor.videodownloader.volley.VollyUtility;

import java.util.Random;

public class LinkFromMMSHE extends LinkFromExternalWeb implements Response.Listener<IParsable>, Response.ErrorListener {

    private DecodedUrlInfo mUrlInfo;
    /**
     * Attempts left for fetching the page, counting the current one; it only decreases, one step
     * per retry.
     */
    private int mNoOfRetries;
    /**
     * Keeps the pk string from the first response, because the later address response does not
     * carry it and the final URL needs it.
     */
    private String mPKString;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_link);
        // When the inherited playback flag is already set, nothing is decoded or fetched again.
        if(!mStartedVideoPlayback) {
            String inUrlValue = getIntent().getStringExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA);
            mUrlInfo = PlayerLinkUtility.getUrlMMSHE(inUrlValue);
            String noOfRetries = mUrlInfo.getValue(PlayerLinkUtility.TIME);
            // The retry count defaults to 1, which means a single attempt with no retry.
            mNoOfRetries = PlayerLinkUtility.getNoOfTimesInteger(noOfRetries, 1);
            playUrl();
        }
    }

    private void playUrl(){
        String inLoadUrl = mUrlInfo.getValue(PlayerLinkUtility.RAW);
        // The parser is built from the decoded values and is the object Volley hands back to
        // onResponse, so its type marks which step answered.
        PKLinkFromWebPage pageLink = new PKLinkFromWebPage(mUrlInfo.getValue(PlayerLinkUtility.MMSHE_REMOVE),
                PlayerLinkUtility.parseString(mUrlInfo.getValue(PlayerLinkUtility.MMSHE_PK_KEY), "pk="),
                PlayerLinkUtility.parseString(mUrlInfo.getValue(PlayerLinkUtility.MMSHE_KEY), "pk="),
                mUrlInfo.getValue(PlayerLinkUtility.MMSHE_JKIP), mUrlInfo.getValue(PlayerLinkUtility.MMSHE_SNIP));
        VollyUtility.sendGetRequest(inLoadUrl, pageLink, this, this, mUrlInfo.getHeader());
    }

    @Override
    public void onResponse(IParsable inParsable) {

        // A response can arrive after the activity is gone, so it is dropped instead of starting
        // any further work.
        if(mIsDestroyed){
            return;
        }
        if(inParsable instanceof PKLinkFromWebPage){
            PKLinkFromWebPage pageLink = (PKLinkFromWebPage)inParsable;
            String pkString = pageLink.getPkString();
            if(pkString == null || pkString.isEmpty()){
                // With a count of 3, the first two empty results retry (3→2, 2→1) and the third
                // reports an error, for three fetches in total.
                if(mNoOfRetries > 1){
                    mNoOfRetries--;
                    retry();
                }
                else{
                    handleError(pageLink.mIsGovBlocked);
                }
            }
            else{
                String loadBalancer = pageLink.getmIpUrl();
                String ipIdAppendFinal = mUrlInfo.getValue(PlayerLinkUtility.MMSHE_ID);
                if(loadBalancer == null){
                    loadBalancer = mUrlInfo.getValue(PlayerLinkUtility.MMSHE_LOAD_BALANCER);
                }
                else if(ipIdAppendFinal != null){
                    loadBalancer += ipIdAppendFinal;
                }
                mPKString = pkString;
                handlePkString(pkString, loadBalancer);
            }
        }
        else{
            // Any other parsable is taken to be the address result requested in handlePkString.
            SCIpInfoparser result = (SCIpInfoparser)inParsable;
            String inRtmpRaw = mUrlInfo.getValue(PlayerLinkUtility.RTMP_RAW);
            String inPKString = mPKString;
            if(result.mIpAddress != null){
                String ipPrefix = PlayerLinkUtility.parseString(mUrlInfo.getValue(PlayerLinkUtility.MMSHE_PREFIX_IP), "rtmp://");
                String appStringfinal = mUrlInfo.getValue(PlayerLinkUtility.MMSHE_APPSTRING);
                String ipAddres = ipPrefix + result.mIpAddress;
                if(appStringfinal != null){
                    ipAddres += appStringfinal;
                }
                // The URL is joined as prefix, address, optional app string, raw path and pk
                // string, with no separators added.
                String videoUrl = ipAddres + inRtmpRaw + inPKString;
                playVideo(videoUrl);
            }
            else{
                String ipList = mUrlInfo.getValue(PlayerLinkUtility.MMSHE_IP);
                // With no resolved address and no host list there is nothing to build a URL from.
                if(ipList == null || TextUtils.isEmpty(ipList)){
                    handleError(false);
                }
                else {
                    showVideoList(inRtmpRaw, inPKString, ipList);
                }
            }
        }
    }

    class PlayUrlRetryRunnable implements Runnable{

        @Override
        public void run() {
            playUrl();
        }
    }

    private void retry(){
        // The Handler binds to the looper of the thread calling retry, so playUrl runs again on
        // that thread after the delay in milliseconds.
        Handler handler = new Handler();
        String delay = mUrlInfo.getValue(PlayerLinkUtility.DELAY);
        long delayTime = PlayerLinkUtility.getNoOfTimesLong(delay, PlayerLinkUtility.DEFAULT_RETRY_DELAY);
        handler.postDelayed(new PlayUrlRetryRunnable(), delayTime);
    }

    protected void playVideo(String url){
        if(mIsDestroyed){
            return;
        }
        playInAppPlayer(this, url, mUrlInfo.getPlayerHeader(), mUrlInfo.getAdmobAdType(),
                mUrlInfo.getAdmobAdPosition(), mUrlInfo.getAdmobRewaredAdDelay(), mUrlInfo.getAdmobBannerAdDelay());
    }

    protected void handlePkString(String inPKString, String inLoadBalancer) {
        String ipList = mUrlInfo.getValue(PlayerLinkUtility.MMSHE_IP);
        // Only values starting with "http" count as a queryable address service; otherwise the
        // static host list is the fallback.
        if(inLoadBalancer != null && inLoadBalancer.startsWith("http")){
            SCIpInfoparser result = new SCIpInfoparser();
            VollyUtility.sendGetRequest(inLoadBalancer, result, this, this, mUrlInfo.getHeader());
        }
        else if(ipList != null){
            showVideoList(mUrlInfo.getValue(PlayerLinkUtility.RTMP_RAW), inPKString, ipList);
        }
        else{
            handleError(false);
        }
    }

    private void showVideoList(String inRtmpRaw, String inPKString, String ipList){
        // Without a pk string no usable URL can be formed, so this is treated as an error even
        // when hosts are present.
        if(inPKString == null || inPKString.isEmpty()){
            handleError(false);
            return;
        }
        if(ipList == null || ipList.isEmpty()){
            String videoUrl = inRtmpRaw + inPKString;
            playVideo(videoUrl);
            return;
        }
        // Hosts are split on "&" and one is chosen at random; for "a&b&c" the index is 0, 1 or 2.
        String[] ipListArray = ipList.split("&");
        int index = getIndex(ipListArray.length);
        String videoUrl = ipListArray[index] + inRtmpRaw + inPKString;
        playVideo(videoUrl);
    }

    public int getIndex(int count){
        int returnValue;
        try{
            Random random = new Random();
            returnValue = random.nextInt(count);
        }catch (Exception ex){
            // Random.nextInt throws for a count that is not positive; the fallback is count minus
            // 2, raised to 0 if negative.
            returnValue = count - 2;
            if(returnValue < 0){
                returnValue = 0;
            }
        }
        return returnValue;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        handleError(false);
    }
}
