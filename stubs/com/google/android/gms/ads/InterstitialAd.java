// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the real SDK needs Google Play
// services and Google's ad servers. Nothing here ever fills.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads: isLoaded() stays false and show() does nothing.
 */
public final class InterstitialAd {
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String inAdUnitId) {
    }

    public void setAdListener(AdListener inAdListener) {
        mAdListener = inAdListener;
    }

    public void loadAd(AdRequest inAdRequest) {
        NoFill.report(mAdListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
