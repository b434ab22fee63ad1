/*
 * Builds a stream URL from one address lookup and plays it. DecodedUrlInfo is decoded from the
 * intent and must name a load balancer starting with "http". The request to it returns an
 * SCIpInfoparser to onResponse. The URL is then joined from the prefix, the returned address, the
 * optional app string and the raw path, with no pk string. Any missing address, bad balancer value
 * or network error ends in handleError.
 */
package com.drarinor.videodownloader;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drarinor.videodownloader.entity.SCIpInfoparser;
import com.drarinor.videodownloader.netlinkentity.DecodedUrlInfo;
import com.drarinor.videodownloader.netlinkentity.PlayerLinkUtility;
import com.drarinor.videodownloader.volley.IParsable;
import com.drarinor.videodownloader.volley.VollyUtility;

public class LinkFromMMSHG extends LinkFromExternalWeb implements Response.Listener<IParsable>, Response.ErrorListener {

    private DecodedUrlInfo mUrlInfo;
    private int mNoOfRetries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_link);
        // Nothing is resolved again once the inherited playback flag is set.
        if(!mStartedVideoPlayback) {
            String inUrlValue = getIntent().getStringExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA);
            mUrlInfo = PlayerLinkUtility.getUrlMMSHE(inUrlValue);
            String noOfRetries = mUrlInfo.getValue(PlayerLinkUtility.TIME);
            mNoOfRetries = PlayerLinkUtility.getNoOfTimesInteger(noOfRetries, 1);
            handlePkString();
        }
    }

    protected void handlePkString() {
        String inLoadBalancer = mUrlInfo.getValue(PlayerLinkUtility.MMSHE_LOAD_BALANCER);
        // Only an http(s) balancer value can be queried; anything else, including a missing value,
        // is an immediate error.
        if(inLoadBalancer != null && inLoadBalancer.startsWith("http")){
            SCIpInfoparser result = new SCIpInfoparser();
            VollyUtility.sendGetRequest(inLoadBalancer, result, this, this, mUrlInfo.getHeader());
        }
        else{
            handleError(false);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        handleError(false);
    }

    @Override
    public void onResponse(IParsable inParsable) {
        // The only request this activity sends uses SCIpInfoparser, so every successful response
        // is cast to it.
        SCIpInfoparser result = (SCIpInfoparser)inParsable;
        String inRtmpRaw = mUrlInfo.getValue(PlayerLinkUtility.RTMP_RAW);
        if(result.mIpAddress != null){
            String ipPrefix = PlayerLinkUtility.parseString(mUrlInfo.getValue(PlayerLinkUtility.MMSHE_PREFIX_IP), "rtmp://");
            String appStringfinal = mUrlInfo.getValue(PlayerLinkUtility.MMSHE_APPSTRING);
            String ipAddres = ipPrefix + result.mIpAddress;
            if(appStringfinal != null){
                ipAddres += appStringfinal;
            }
            String videoUrl = ipAddres + inRtmpRaw;
            playVideo(videoUrl);
        }
        else{
            handleError(false);
        }
    }

    protected void playVideo(String url){
        // Late responses after destruction must not launch the player.
        if(mIsDestroyed){
            return;
        }
        playInAppPlayer(this, url, mUrlInfo.getPlayerHeader(), mUrlInfo.getAdmobAdType(),
                mUrlInfo.getAdmobAdPosition(), mUrlInfo.getAdmobRewaredAdDelay(), mUrlInfo.getAdmobBannerAdDelay());
    }
}
