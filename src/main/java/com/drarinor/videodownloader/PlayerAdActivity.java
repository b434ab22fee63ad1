/*
 * Places ad views around the player screen and runs banner, rewarded video and interstitial ads
 * for it. A subclass calls initAds, which reads position, type and delay extras from the launching
 * intent and inflates one of several layouts into the top holder or the root view. Type 1 then
 * places a banner, and type 3 wires a button that shows a rewarded video. Delayed rewarded and
 * banner loads share one Handler, so clearRewardVideoDownloaderInQueue cancels both. Leaving tries
 * an interstitial, then a rewarded video, and finishes from their close callbacks; earning a
 * reward removes the banner and blocks later delayed banner loads.
 */
package com.drarinor.videodownloader;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.drarinor.videodownloader.utils.Activitylauncher;
import com.drarinor.videodownloader.utils.AdmobAds;

/**
 * initAds looks up R.id.root and R.id.top_ad_holder, so a subclass must set its content view
 * before calling it; otherwise addView on a null holder throws and the catch in handleBannerAd
 * leaves the screen without ads.
 */
public abstract class PlayerAdActivity extends AppCompatActivity implements RewardedVideoAdListener {


    //ad id
    private static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000/0000000000";

    private static final int NATIVE_EXPRESS_AD_HEIGHT = 100;
    private static final int NATIVE_EXPRESS_AD_WIDTH = 320;

    /**
     * Set once a reward is earned and never cleared, so every later delayed banner load is
     * skipped.
     */
    private boolean mRewardedNoAds;
    private AdView mAdmobBannerAdView;
    private RewardedVideoAd mRewardedVideoAd;
    private InterstitialAd mIntersialAd;
    /**
     * Records where the current rewarded video was started: true from back press, so its close
     * finishes the activity, false from the button, so its close loads an interstitial.
     */
    private boolean mIsFrombackPressed;
    /**
     * One Handler for both delayed rewarded and banner loads so they can be cancelled together;
     * created lazily and dropped in clearRewardVideoDownloaderInQueue.
     */
    private Handler mRewaredVideoDelayedLoader;
    private Runnable mRewardedVideoLoadRunnable;
    private Runnable mBannerAdLoadRunnable;
    private boolean mIsExpressAd;
    /**
     * True from a rewarded load until a reward is earned; gates handleRewardedVideoShowBtn.
     */
    protected boolean mRewaredVideoLoaded;
    private View mRewaredVideoShow;
    /**
     * Comes from the intent through AdmobAds.getRewardedAdDelay and is passed to postDelayed, so
     * it is in milliseconds; 0 loads the banner at once.
     */
    private long mBannerAdDelay;
    private boolean mDestroy;
    /**
     * Cleared on each showInterstitial call and set after the interstitial close calls finish, so
     * a subclass can tell the finish came from the ad.
     */
    protected boolean mIsFinishCallFromIntersial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(this, ADMOB_APP_ID);
    }

    /**
     * Position and type default to -1, which matches no branch, so nothing is inflated. Positions
     * 1 and 4 use the top holder, 2 and 5 the root, 3 a rewarded button in the top holder and 6
     * one at the root; 4 and 5 differ from 1 and 2 only in passing isExpress as true.
     */
    protected void initAds() {
        try {
            // Kept for positions 2 and 5 when the type is 1.
            int inAdCont = R.layout.player_bottom_banner_ad;
            final int inBannerAdPos = getIntent().getIntExtra(Activitylauncher.EXTRA_BANNER_AD_POS, -1);
            final int inBannerAd = getIntent().getIntExtra(Activitylauncher.EXTRA_AD_TYPE, -1);
            mBannerAdDelay = AdmobAds.getRewardedAdDelay(getIntent().getIntExtra(Activitylauncher.EXTRA_BANNER_AD_DELAY, 0));

            ViewGroup rootItem = (ViewGroup) findViewById(R.id.root);
            ViewGroup topAdViewHolder = (ViewGroup) findViewById(R.id.top_ad_holder);

            if (inBannerAdPos == 1) {

                if (inBannerAd == 1)
                    inAdCont = R.layout.player_top_banner_ad;
                else
                    inAdCont = R.layout.player_top_banner_ad_container;

                handleBannerAd(topAdViewHolder, inAdCont, inBannerAd, false);

            } else if (inBannerAdPos == 2) {
                if (inBannerAd != 1)
                    inAdCont = R.layout.player_bottom_banner_ad_container;

                handleBannerAd(rootItem, inAdCont, inBannerAd, false);

            } else if (inBannerAdPos == 3) {

                // Position 3 always inflates the rewarded button layout, but the button is wired
                // only when the type is 3.
                inAdCont = R.layout.close_rewarded_ad_btn;
                handleBannerAd(topAdViewHolder, inAdCont, inBannerAd, false);

            } else if (inBannerAdPos == 4) {

                if (inBannerAd == 1)
                    inAdCont = R.layout.player_top_banner_ad;
                else
                    inAdCont = R.layout.player_top_banner_ad_container;

                handleBannerAd(topAdViewHolder, inAdCont, inBannerAd, true);

            } else if (inBannerAdPos == 5) {

                if (inBannerAd != 1)
                    inAdCont = R.layout.player_bottom_banner_ad_container;

                handleBannerAd(rootItem, inAdCont, inBannerAd, true);
            } else if (inBannerAdPos == 6) {
                inAdCont = R.layout.close_rewarded_ad_btn_bottom;
                handleBannerAd(rootItem, inAdCont, inBannerAd, false);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Inflates with the holder as parent for layout params but attaches the view by hand; type 3
     * then wires the rewarded button, type 1 places a banner, and any other type leaves only the
     * inflated layout.
     */
    private void handleBannerAd(ViewGroup rootItem, int inBannerAdContainer, int inBannerAd, boolean isExpress) {
        try {
            mIsExpressAd = isExpress;
            View view = LayoutInflater.from(this).inflate(inBannerAdContainer, rootItem, false);
            rootItem.addView(view);

            if (inBannerAd == 3) {
                // Searched within the holder, so the button must come from the layout just added
                // or already be in that holder.
                mRewaredVideoShow = rootItem.findViewById(R.id.btn_show_rewarded_video);
                if (mRewaredVideoShow != null) {
                    mRewaredVideoShow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // false marks the video as started from the button, so closing it
                            // loads an interstitial instead of finishing.
                            showRewardedVideo(false);
                        }
                    });
                }
            } else if (inBannerAd == 1) {
                addBannerAdLayout(mBannerAdDelay);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing unless a banner_ad_container view is on screen; it is also called from
     * onRewardedVideoAdLoaded, where the null check in loadBannerAd stops a second banner.
     */
    public void addBannerAdLayout(long inBannerAdDelay) {
        try {
            View adViewContainer = findViewById(R.id.banner_ad_container);
            if (adViewContainer != null) {
                if (inBannerAdDelay == 0)
                    loadBannerAd((ViewGroup) adViewContainer);
                else
                    loadBannerAfterDelay(inBannerAdDelay);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The runnable is made once and posted again on each call, looking the container up only when
     * it runs; two calls post it twice, and the second run returns early because a banner already
     * exists.
     */
    private void loadBannerAfterDelay(long inBannerAdDelay) {
        try {
            if (!mRewardedNoAds) {
                if (mRewaredVideoDelayedLoader == null) {
                    mRewaredVideoDelayedLoader = new Handler();
                }

                if (mBannerAdLoadRunnable == null) {
                    mBannerAdLoadRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadBannerAd((ViewGroup) findViewById(R.id.banner_ad_container));
                            } catch (Exception e) {
                            }
                        }
                    };
                }
                mRewaredVideoDelayedLoader.postDelayed(mBannerAdLoadRunnable, inBannerAdDelay);
            }
        } catch (Exception e) {
        }
    }

    private void loadBannerAd(ViewGroup adViewContainer) {
        try {
            // One banner at a time: a banner already placed is kept, not inflated again.
            if (mAdmobBannerAdView != null)
                return;
            mAdmobBannerAdView = (AdView) LayoutInflater.from(this).inflate(R.layout.banner_ad_layout, adViewContainer, false);
            adViewContainer.addView(mAdmobBannerAdView);
            mAdmobBannerAdView.loadAd(new AdRequest.Builder().addTestDevice("81EF0352104CA622574725A1B6D700BC").build());
        } catch (Exception e) {
        }
    }

    /**
     * Pauses, destroys and detaches the banner, then clears the field so loadBannerAd could place
     * a new one.
     */
    private void stopBannerAd() {
        try {
            if (mAdmobBannerAdView != null) {
                mAdmobBannerAdView.pause();
                mAdmobBannerAdView.destroy();
                ((ViewGroup) mAdmobBannerAdView.getParent()).removeView(mAdmobBannerAdView);
                mAdmobBannerAdView = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * A delay of 0 or less loads at once; otherwise the shared runnable is posted, and posting it
     * twice runs it twice.
     */
    public void loadRewardedAdAfterDelay(long delay) {
        if (delay <= 0) {
            try {
                loadRewarededAd();
            } catch (Exception e) {
            }
        } else {
            if (mRewaredVideoDelayedLoader == null) {
                mRewaredVideoDelayedLoader = new Handler();
            }

            if (mRewardedVideoLoadRunnable == null) {
                mRewardedVideoLoadRunnable = new Runnable() {
                    @Override
                    public void run() {
                        loadRewarededAd();
                    }
                };
            }
            mRewaredVideoDelayedLoader.postDelayed(mRewardedVideoLoadRunnable, delay);
        }
    }

    /**
     * Pending delayed loads are cancelled first so no ad loads as the user leaves; when a
     * full-screen ad is shown, the activity finishes from that ad's close callback instead of
     * going back now.
     */
    @Override
    public void onBackPressed() {
        clearRewardVideoDownloaderInQueue();

        try {
            if (!showFullScreenAd())
                super.onBackPressed();

        } catch (Exception e) {
            // If showing an ad throws, the activity still closes.
            finish();
        }
    }

    /**
     * Drops the handler and runnables after removing them, so the next delayed load creates fresh
     * ones.
     */
    private void clearRewardVideoDownloaderInQueue() {
        try {
            if (mRewaredVideoDelayedLoader != null) {
                if (mRewardedVideoLoadRunnable != null)
                    mRewaredVideoDelayedLoader.removeCallbacks(mRewardedVideoLoadRunnable);
                if (mBannerAdLoadRunnable != null)
                    mRewaredVideoDelayedLoader.removeCallbacks(mBannerAdLoadRunnable);

                mRewaredVideoDelayedLoader = null;
                mRewardedVideoLoadRunnable = null;
                mBannerAdLoadRunnable = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The rewarded video is tried only when no interstitial was shown, and true makes its close
     * finish the activity.
     */
    protected boolean showFullScreenAd() {
        return showInterstitial() || showRewardedVideo(true);
    }

    /**
     * Skipped after onDestroy; otherwise takes the shared rewarded instance, makes this activity
     * its listener and requests an ad.
     */
    private void loadRewarededAd() {
        if (!mDestroy) {
            // Use an activity context to get the rewarded video instance.
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            loadRewardedVideoAd();
        }
    }

    @Override
    public void onPause() {
        // Each pause has its own try, so a failure pausing the banner still lets super.onPause and
        // the rewarded pause run.
        try {
            if (mAdmobBannerAdView != null)
                mAdmobBannerAdView.pause();
        } catch (Exception e) {
        }

        super.onPause();

        try {
            if (mRewardedVideoAd != null)
                mRewardedVideoAd.pause(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if (mRewardedVideoAd != null)
                mRewardedVideoAd.resume(this);

            if (mAdmobBannerAdView != null)
                mAdmobBannerAdView.resume();
        } catch (Exception e) {
        }
    }

    private void loadRewardedVideoAd() {
        try {
            if (mRewardedVideoAd != null) {
                // Skips the request while an ad is already loaded.
                if (!mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder()
                            .addTestDevice("81EF0352104CA622574725A1B6D700BC")
                            .build());
                }
            }
        } catch (Exception e) {
        }
    }

    private boolean showRewardedVideo(boolean inIsFrombackPressed) {
        boolean isShown = false;
        try {
            // The flag is stored before checking, so it changes even when nothing is shown; the
            // result is true only when a loaded ad was shown.
            mIsFrombackPressed = inIsFrombackPressed;
            if (mRewardedVideoAd != null) {
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                    isShown = true;
                }
            }
        } catch (Exception e) {
        }
        return isShown;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // A banner not placed yet is added once a rewarded video becomes available, using the same
        // delay.
        addBannerAdLayout(mBannerAdDelay);
        // Marks the video available and shows the rewarded button if one was inflated.
        mRewaredVideoLoaded = true;
        handleRewardedAdBtn(View.VISIBLE);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {

        // From back press the activity ends; from the button the screen stays, so an interstitial
        // is loaded for the next exit.
        if (mIsFrombackPressed)
            finish();
        else
            loadIntersialAd();

        handleRewardedAdBtn(View.GONE);
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewarded(RewardItem reward) {
        if (!mDestroy) {
            // A reward cancels pending delayed loads, blocks later delayed banners, removes the
            // banner and hides the button.
            mRewardedNoAds = true;
            clearRewardVideoDownloaderInQueue();
            stopBannerAd();
            mRewaredVideoLoaded = false;
            handleRewardedAdBtn(View.GONE);


            // Only for a button-started video: an interstitial is loaded and the rewarded field is
            // dropped, so showFullScreenAd can no longer show it; the close callback then finds an
            // interstitial already made and loads none.
            if (!mIsFrombackPressed) {
                loadIntersialAd();
                Toast.makeText(this, R.string.close_ad_to_watch_live_without_ad, Toast.LENGTH_SHORT).show();
                mRewardedVideoAd = null;
            }
        }

    }

    /**
     * Changes visibility only when it differs, and does nothing without a button.
     */
    private void handleRewardedAdBtn(int inVisiblity) {
        try {
            if (mRewaredVideoShow != null) {
                if (mRewaredVideoShow.getVisibility() != inVisiblity)
                    mRewaredVideoShow.setVisibility(inVisiblity);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike handleRewardedAdBtn, acts only while a rewarded video is loaded, so a subclass cannot
     * reveal the button before an ad exists.
     */
    protected void handleRewardedVideoShowBtn(int inVisiblity) {
        if (mRewaredVideoLoaded) {
            if (mRewaredVideoShow != null) {
                mRewaredVideoShow.setVisibility(inVisiblity);
            }
        }
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Falls back to an interstitial when no rewarded video loads.
        loadIntersialAd();
    }

    @Override
    protected void onDestroy() {
        try {
            if (mAdmobBannerAdView != null)
                mAdmobBannerAdView.destroy();
            // The rewarded video lets go of its resources and of this activity as its listener.
            if (mRewardedVideoAd != null)
                mRewardedVideoAd.destroy(this);
        } catch (Exception e) {
        }

        clearRewardVideoDownloaderInQueue();
        super.onDestroy();
        // Makes loadRewarededAd and onRewarded do nothing from here on.
        mDestroy = true;
    }

    /**
     * At most one interstitial exists at a time: a new one is made only while the field is null,
     * at start and after showInterstitial shows one or fails.
     */
    protected void loadIntersialAd() {

        if (mIntersialAd == null) {
            mIntersialAd = newInterstitialAd(new PlayerIntersialAdListner());
            loadInterstitial(mIntersialAd);
        }
    }

    private InterstitialAd newInterstitialAd(AdListener inAdListner) {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(inAdListner);
        return interstitialAd;
    }

    private void loadInterstitial(InterstitialAd inInterstitialAd) {
        if (inInterstitialAd != null) {
            inInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("81EF0352104CA622574725A1B6D700BC").build());
        }
    }

    private boolean showInterstitial() {
        boolean isShown = false;
        try {
            mIsFinishCallFromIntersial = false;
            // Show the ad if it's ready; it can only be shown once.
            if (mIntersialAd != null && mIntersialAd.isLoaded()) {
                mIntersialAd.show();
                // Cleared so the next loadIntersialAd builds a fresh ad.
                mIntersialAd = null;
                isShown = true;
            }
        } catch (Exception e) {
            mIntersialAd = null;
        }
        return isShown;
    }

    ////////////////////////////////////////////Ads Callback/////////////////////////////////////////

    class PlayerIntersialAdListner extends AdListener {
        /**
         * Closing the interstitial ends the activity and records that the finish came from the ad.
         */
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            finish();
            mIsFinishCallFromIntersial = true;
        }
    }


}
