/*
 * Shows the decoded page URL in the inherited WebView instead of extracting a link from it. The
 * player header bundle and ad settings are taken from the DecodedUrlInfo before loading. A
 * progress overlay is shown while a page loads and hidden when it finishes. Navigation requested
 * by the loaded page is blocked.
 */
package com.drarinor.videodownloader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarinor.videodownloader.netlinkentity.DecodedUrlInfo;
import com.drarinor.videodownloader.netlinkentity.PlayerLinkUtility;

public class LinkWithWebpage extends JSRunnableActivity {

    private DecodedUrlInfo mUrlInfo;
    private View progressLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressLayout = findViewById(R.id.main_progress_layout);
        // The overlay is shown before loading starts, so it covers the time until the first page
        // callback.
        handleProgressLayout(View.VISIBLE);
        String inUrlValue = getIntent().getStringExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA);
        mUrlInfo = PlayerLinkUtility.getUrlInfoForMMSCA(inUrlValue);
        setAdmobAdsData(mUrlInfo);
        // Stored in the inherited field so the parent activity can use the header when it plays
        // media.
        mPlayerHeaderBundle = mUrlInfo.getPlayerHeader();
        String videoUrl = mUrlInfo.getValue(PlayerLinkUtility.RAW);
        webView.setWebViewClient(new NetLinkWebViewClient());
        webView.loadUrl(videoUrl);
    }

    private void handleProgressLayout(int visiblity){

        if(progressLayout != null){
            // Visibility is changed only when it differs, and a layout lacking the view makes this
            // a no-op.
            if(progressLayout.getVisibility() != visiblity){
                progressLayout.setVisibility(visiblity);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Loading a blank page first stops the current page's scripts and media before the
        // activity finishes.
        webView.loadUrl("about:blank");
        super.onBackPressed();
    }
    class NetLinkWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true without loading anything keeps the WebView on the first page; links
            // the page opens are ignored.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            handleProgressLayout(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            handleProgressLayout(View.GONE);
        }
    }
}
