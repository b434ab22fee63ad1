package com.drarinor.videodownloader;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Base activity with a banner in the layout's banner_ad_container and one interstitial.
 */
public abstract class AdMobBannerAdsActivity extends AppCompatActivity {
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    /**
     * Nothing happens when the current layout has no banner_ad_container.
     */
    protected void loadAds() {
        ViewGroup adViewContainer = (ViewGroup) findViewById(R.id.banner_ad_container);
        if (adViewContainer != null) {
            mAdView = (AdView) LayoutInflater.from(this).inflate(R.layout.banner_ad_layout, adViewContainer, false);
            adViewContainer.addView(mAdView);
            mAdView.loadAd(new AdRequest.Builder().build());
        }
    }

    protected void loadIntersialAd(AdListener inAdListner, String inAdUnitId) {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(inAdUnitId);
        mInterstitialAd.setAdListener(inAdListner);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns true only when a loaded interstitial was shown; its listener then gets onAdClosed.
     */
    protected boolean showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
