/*
 * Provides a base activity that hosts a JavaScript-enabled WebView whose pages can pass HTML text
 * back to Java through an object registered as "HTMLOUT". Subclasses load page data into webView
 * after setting mPlayerHeaderBundle and the ad fields. When a page script calls processHTML, the
 * string goes to playInAppPlayer along with those fields. The WebView is then reset to a blank
 * page on the UI thread.
 */
package com.drarinor.videodownloader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarinor.videodownloader.netlinkentity.DecodedUrlInfo;

/**
 * Base class for all Activities which can load JavaScript content
 */

public class JSRunnableActivity extends LinkFromExternalWeb {

    /**
     * Shared with subclasses, which load the downloaded HTML into it with loadData.
     */
    protected WebView webView;
    /**
     * Left null here; subclasses fill it from their decoded URL info before any page is loaded.
     */
    protected Bundle mPlayerHeaderBundle;
    protected int mAdmobAdType, mAdmobAdPosition, mAdmobRewaredAdDelay, mAdmobBannerAdDelay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_js_web_link);
        webView = ((WebView) findViewById(R.id.webview));

        // A plain WebViewClient keeps navigations inside this WebView instead of handing them to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the inner object under the name HTMLOUT, so the loaded HTML must call
        // HTMLOUT.processHTML for a link to be delivered.
        webView.addJavascriptInterface(new MyJavascriptInterface(), "HTMLOUT");

    }

    /**
     * Must run before a page can call processHTML, since the four ad fields are read there; if it
     * has not run, they are passed as zero.
     */
    protected void setAdmobAdsData(DecodedUrlInfo inUrlInfo){
        mAdmobAdType = inUrlInfo.getAdmobAdType();
        mAdmobAdPosition = inUrlInfo.getAdmobAdPosition();
        mAdmobRewaredAdDelay = inUrlInfo.getAdmobRewaredAdDelay();
        mAdmobBannerAdDelay = inUrlInfo.getAdmobBannerAdDelay();

    }
    //**********************************************************************************************************************************
    //                      Inner Classes
    //**********************************************************************************************************************************
    public class MyJavascriptInterface {

        @JavascriptInterface
        public void processHTML(String inHtml) {
            playInAppPlayer(JSRunnableActivity.this, inHtml, mPlayerHeaderBundle, mAdmobAdType, mAdmobAdPosition, mAdmobRewaredAdDelay, mAdmobBannerAdDelay);
            runOnUiThread(new LoadBlankPageRunnable());
        }

        class LoadBlankPageRunnable implements Runnable {

            @Override
            public void run() {
                // Replacing the loaded page ends any further script activity from it once the link
                // has been passed on.
                webView.loadUrl("about:blank");
            }
        }
    }

}
