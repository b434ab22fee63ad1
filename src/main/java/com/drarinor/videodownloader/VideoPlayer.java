/*
 * Turns a stream link into the right screen, while showing a list of web links along with
 * interstitial and banner ads. onCreate sets the toolbar title, fills the list through
 * WebLinksRecycleAdapter, loads an interstitial with mAdListner, and starts the player config
 * download and the ads. A click routed to onClick reads the link from the intent and dispatches it
 * by prefix: to one of several link-handling activities, to an update dialog, or on to
 * PlayerActivity with the original intent's contents. Back and the toolbar home button try to show
 * the interstitial first. If it is shown, mIsActivityFinishing is set and the activity finishes
 * only when the ad is closed.
 */
package com.drarinor.videodownloader;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.drarinor.downloaderlib.entity.ConfigData;
import com.drarinor.videodownloader.adapters.WebLinksRecycleAdapter;
import com.drarinor.videodownloader.netlinkentity.DecodedUrlInfo;
import com.drarinor.videodownloader.netlinkentity.NetLinkUtils;
import com.drarinor.videodownloader.netlinkentity.PlayerLinkUtility;
import com.drarinor.videodownloader.utils.Activitylauncher;

public class VideoPlayer extends AdMobBannerAdsActivity implements View.OnClickListener{
    private RecyclerView recyclerView;
    /**
     * Set only when an interstitial was shown on the way out. It lets onAdClosed tell an exit ad
     * apart from any other closed ad.
     */
    private boolean mIsActivityFinishing;
    private AdListener mAdListner = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Finishing is deferred to here so the ad is dismissed before the activity goes away.
            if(mIsActivityFinishing) {
                finish();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar bar = getSupportActionBar();
        if(bar != null) {
            Intent callIntent = getIntent();
            String title = null;
            if(callIntent != null) {
                title = callIntent.getStringExtra("name");
            }
            // Covers both a missing intent and an intent without a "name" extra.
            if(title == null) {
                title = "Network Stream";
            }
            bar.setTitle(title);
            bar.setDisplayHomeAsUpEnabled(true);
        }
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setAdapter(new WebLinksRecycleAdapter(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(
                recyclerView.getContext(), layoutManager.getOrientation()));
        // Load the interstitial ad
        loadIntersialAd(mAdListner, getString(R.string.interstitial_full_screen));
        ConfigData.downloadPlayerConfig();
        loadAds();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Any exception from showing the ad still ends in finish(), so back always leaves this
        // screen.
        try {
            if (showInterstitial()) {
                mIsActivityFinishing = true;
            } else {
                super.onBackPressed();
            }
        }catch (Exception ex) {
            finish();
        }
    }

    private void handleLaunchedItent(){
        Intent callIntent = getIntent();
        String callUrl = callIntent.getStringExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA);
        //if no url extra is given, fall back to the intent's data
        if(callUrl == null) {
            callUrl = callIntent.getDataString();
        }
        // With neither an extra nor intent data there is nothing to open, so the activity closes.
        if(callUrl == null) {
            finish();
        } else if(callUrl.startsWith("mmshe://")) {
            startRtmpHostActivity(NetLinkUtils.isProperVideoUrl(NetLinkUtils.clearUrl(callUrl)));
        } else if(callUrl.startsWith("mmsha")) {
            startMMSHAActivity(NetLinkUtils.isProperVideoUrl(NetLinkUtils.clearUrl(callUrl)));
        } else if(callUrl.startsWith("mmshd")) {
            startMMSHDActivity(NetLinkUtils.isProperVideoUrl(NetLinkUtils.clearUrl(callUrl)));
        } else if(callUrl.startsWith("mmshb")) {
            startMMSHBActivity(NetLinkUtils.isProperVideoUrl(NetLinkUtils.clearUrl(callUrl)));
        } else if(callUrl.startsWith("mmshf")) {
            startHttpHostActivity(NetLinkUtils.isProperVideoUrl(NetLinkUtils.clearUrl(callUrl)));
        } else if(callUrl.startsWith("mmshg")) {
            startMMShGActivity(NetLinkUtils.isProperVideoUrl(NetLinkUtils.clearUrl(callUrl)));
        } else if(callUrl.startsWith("mmshc")) {
            startUrlInWebView(NetLinkUtils.isProperVideoUrl(NetLinkUtils.clearUrl(callUrl)));
        } else if(callUrl.startsWith("mmshh")) {
            playMmshhEncodedDirectLink(NetLinkUtils.isProperVideoUrl(NetLinkUtils.clearUrl(callUrl)));
        } else if(callUrl.startsWith("httphost://")) {
            // Passed on unchanged, scheme included.
            startHttpHostActivity(callUrl);
        } else if(callUrl.startsWith("rtmphost://")){
            startRtmpHostActivity(callUrl.replaceAll("rtmphost://", ""));
        } else if(callUrl.startsWith("mmsh")){
            //Unknown mmsh scheme: player needs an update
            showUpdateDialog();
        } else {
            // Any other link is forwarded to PlayerActivity, carrying over the caller's action,
            // extras and data, each only when present.
            String action = callIntent.getAction();
            Bundle bundle = callIntent.getExtras();
            Uri uri = callIntent.getData();
            Intent intent = new Intent();
            intent.setClass(this, PlayerActivity.class);
            if (action != null) {
                intent.setAction(action);
            }
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            if (uri != null) {
                intent.setData(uri);
            }
            startActivity(intent);
        }
    }

    /**
     * Has only a positive button, so dismissing the dialog leaves the user on this screen.
     */
    private void showUpdateDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.player_update_req_title)
                .setMessage(R.string.player_update_req_desc)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Activitylauncher.showUpdateDialog(VideoPlayer.this);
                    }
                })
                .show();
    }

    private void startUrlInWebView(String formateData) {
        Intent intent = new Intent();
        intent.setClass(VideoPlayer.this, LinkWithWebpage.class);
        intent.putExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA, formateData);
        startActivity(intent);
    }

    private void startMMSHDActivity(String formateData) {
        Intent intent = new Intent();
        intent.setClass(VideoPlayer.this, LinkFromJSWeb.class);
        intent.putExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA, formateData);
        startActivity(intent);
    }

    private void playMmshhEncodedDirectLink(String urlString) {
        // Unlike the other mmsh branches, this decoded link is played directly. The raw URL,
        // player header and ad settings from DecodedUrlInfo all go to the player launch.
        DecodedUrlInfo info = PlayerLinkUtility.getUrlInfoForMMSCA(urlString);
        Activitylauncher.launchPlayer(VideoPlayer.this, info.getValue(PlayerLinkUtility.RAW), info.getPlayerHeader(), info.getAdmobAdType(),
                info.getAdmobAdPosition(), info.getAdmobRewaredAdDelay(), info.getAdmobBannerAdDelay());
    }

    private void startMMSHBActivity(String formateData) {
        Intent intent = new Intent();
        intent.setClass(this, LinkFromMMSCB.class);
        intent.putExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA, formateData);
        startActivity(intent);
    }
    private void startMMSHAActivity(String formateData) {
        Intent intent = new Intent();
        intent.setClass(this, LinkFromMMSCA.class);
        intent.putExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA, formateData);
        startActivity(intent);
    }

    private void startRtmpHostActivity(String formateData) {
        Intent intent = new Intent();
        intent.setClass(this, LinkFromMMSHE.class);
        intent.putExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA, formateData);
        startActivity(intent);
    }

    private void startMMShGActivity(String formateData) {
        Intent intent = new Intent();
        intent.setClass(this, LinkFromMMSHG.class);
        intent.putExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA, formateData);
        startActivity(intent);
    }

    private void startHttpHostActivity(String formateData) {
        Intent intent = new Intent();
        intent.setClass(this, LinkFromWebPage.class);
        intent.putExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA, formateData);
        startActivity(intent);
    }

    /**
     * The only caller of handleLaunchedItent, so link dispatch happens on a view click rather than
     * at creation.
     */
    @Override
    public void onClick(final View view) {
        handleLaunchedItent();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // Mirrors onBackPressed: when an ad is shown, finishing waits for onAdClosed.
            if(showInterstitial()) {
                mIsActivityFinishing = true;
            } else {
                finish();
            }
        }

        // super is called for every item, including home after it was handled above.
        return super.onOptionsItemSelected(item);
    }
}
