// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the real SDK needs Google Play
// services and Google's ad servers. Nothing here ever fills.
package com.google.android.gms.ads;

/**
 * Callbacks of an ad. The stand-in ads only ever call onAdFailedToLoad.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
