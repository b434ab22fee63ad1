// Stand-in for Google Mobile Ads (com.google.android.gms.ads.reward): the real SDK needs Google
// Play services and Google's ad servers. Nothing here ever fills.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/**
 * A rewarded video that never loads: loadAd reports ERROR_CODE_NO_FILL on the main thread,
 * isLoaded() stays false and show() does nothing. Obtained from
 * {@link MobileAds#getRewardedVideoAdInstance(Context)}.
 */
public final class RewardedVideoAd {
    private RewardedVideoAdListener mListener;

    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener inListener) {
        mListener = inListener;
    }

    public void loadAd(String adUnitId, AdRequest inAdRequest) {
        final RewardedVideoAdListener listener = mListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        mListener = null;
    }
}
