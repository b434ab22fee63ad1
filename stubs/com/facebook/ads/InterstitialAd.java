// Stand-in for Facebook Audience Network (com.facebook.ads): the real SDK needs Facebook's ad
// servers. Nothing here ever fills.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad that never loads: loadAd reports AdError.NO_FILL to the listener on the main
 * thread, isAdLoaded() stays false and show() does nothing.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener mListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener inListener) {
        mListener = inListener;
    }

    public void loadAd() {
        final InterstitialAdListener listener = mListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            });
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
