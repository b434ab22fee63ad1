/*
 * Resolves a video link without a WebView. The RAW page is parsed by LinkfromMMSCBParser into a
 * first URL part and a token-page part, and the link is that first part joined with a token. The
 * token comes from the decoded URL info's TOKEN value when present. Otherwise a second request
 * fetches it from a token page parsed by TokenObj, with a Referer built from TOKEN_REFERER_URL and
 * RAW. The joined link goes to playInAppPlayer with the player header and ad values read straight
 * from mUrlInfo, and a missing first part or any network error shows the generic dialog.
 */
package com.drarinor.videodownloader;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drarinor.videodownloader.netlinkentity.DecodedUrlInfo;
import com.drarinor.videodownloader.netlinkentity.LinkfromMMSCBParser;
import com.drarinor.videodownloader.netlinkentity.PlayerLinkUtility;
import com.drarinor.videodownloader.netlinkentity.TokenObj;
import com.drarinor.videodownloader.volley.IParsable;
import com.drarinor.videodownloader.volley.VollyUtility;

import java.util.HashMap;

/**
 * Downloads the web page and then extracts the two parts of the video url.
 */

public class LinkFromMMSCB extends LinkFromExternalWeb implements Response.Listener<IParsable>, Response.ErrorListener {

    /**
     * Held between the page response and the token response, since the token arrives in a later
     * callback.
     */
    private String mUrlPart1;
    private DecodedUrlInfo mUrlInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set even for a recreated instance, which onResume then finishes.
        setContentView(R.layout.activity_web_link);
        if  (!mStartedVideoPlayback){
            mUrlInfo = PlayerLinkUtility.getUrlInfoForMMSCA( getIntent().getStringExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA));
            playUrl(mUrlInfo);
        }
    }

//**********************************************************************************************************************************
//                                 Download The Primary Website Page
//**********************************************************************************************************************************

    private void playUrl(DecodedUrlInfo inUrlInfo) {
        // A single request with no retry path; a failure goes straight to onErrorResponse.
        VollyUtility.sendGetRequest(inUrlInfo.getValue(PlayerLinkUtility.RAW), new LinkfromMMSCBParser(inUrlInfo), this, this, inUrlInfo.getHeader());
    }

    @Override
    public void onResponse(IParsable response) {
        if (!mIsDestroyed){
            if (response instanceof LinkfromMMSCBParser) {
                //Now Extract The Two Parts of the URL
                LinkfromMMSCBParser lParsedResponse = (LinkfromMMSCBParser) response;

                mUrlPart1 = lParsedResponse.mUrlPart1;
                // Without the first part no link can be built, so the token is not fetched.
                if (mUrlPart1 != null) {
                    //check for the token In Url
                    String lToken = mUrlInfo.getValue(PlayerLinkUtility.TOKEN);
                    if (lToken != null) {
                        //no need to download the token web-page
                        //pass the user to our player
                        playVideoUrl(mUrlPart1 + lToken);
                    } else {
                        //we have to download the token from the webpage
                        String lTokenUrl = PlayerLinkUtility.parseString(lParsedResponse.mTokenUrlpart, mUrlInfo.getValue(PlayerLinkUtility.TOKEN_URL));
                        //prepare the header
                        HashMap<String, String> lHeader = mUrlInfo.getHeader();
                        // The Referer is added to the header map returned by getHeader before it
                        // is sent with the token request.
                        lHeader.put(PlayerLinkUtility.REFERER_HEADER,PlayerLinkUtility.parseString(mUrlInfo.getValue(PlayerLinkUtility.TOKEN_REFERER_URL), mUrlInfo.getValue(PlayerLinkUtility.RAW)));
                        //get the token
                        VollyUtility.sendGetRequest(lTokenUrl, new TokenObj(mUrlInfo), this, this, lHeader);

                    }
                } else {
                    //first url part not found
                    handleError(false);
                }
            } else if (response instanceof TokenObj){
                //play the video
                playVideoUrl(mUrlPart1+((TokenObj)response).mToken);
            }
        }
    }

    //**********************************************************************************************************************************
    //                      Pass The user to Our In App Player
    //**********************************************************************************************************************************


    private void playVideoUrl(String inUrl) {
        // The player header and ad values are read from mUrlInfo here, because this class does not
        // extend JSRunnableActivity and has no ad fields.
        playInAppPlayer(LinkFromMMSCB.this, inUrl, mUrlInfo.getPlayerHeader(), mUrlInfo.getAdmobAdType(), mUrlInfo.getAdmobAdPosition(), mUrlInfo.getAdmobRewaredAdDelay(), mUrlInfo.getAdmobBannerAdDelay());
    }


    //**********************************************************************************************************************************
    //                      Error Code
    //**********************************************************************************************************************************


    @Override
    public void onErrorResponse(VolleyError error) {
        // Either request failing shows the generic dialog, which finishes the activity when it is
        // cancelled or closed with its button.
        handleError(false);
    }

}
