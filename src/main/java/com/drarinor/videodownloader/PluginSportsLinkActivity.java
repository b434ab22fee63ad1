/*
 * Downloads a list of sports stream links from the URL in the launching intent and shows them in a
 * swipe-to-refresh list. startDownload fetches and parses on a background thread, then
 * setPluginsSportsData moves to the UI thread to show either the rows or a no-links message chosen
 * by network state. Tapping a row whose tag holds a link opens the video player. Leaving by back
 * or up first tries an interstitial, and its close listener finishes the activity.
 */
package com.drarinor.videodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.drarinor.downloaderlib.utils.Utility;
import com.drarinor.downloaderlib.utils.VolleyUtils;
import com.drarinor.videodownloader.adapters.SportsRecyclerViewAdapter;
import com.drarinor.videodownloader.entity.PluginSportsData;
import com.drarinor.videodownloader.entity.PluginSportsLink;
import com.drarinor.videodownloader.utils.Activitylauncher;

import org.json.JSONException;

public class PluginSportsLinkActivity extends AdMobBannerAdsActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private View mNoWebVideosLayout;
    private Button mSearchWebVideos;
    private SwipeRefreshLayout mSwipeToRefresh;
    private View mProgressbarWebVideos;
    private TextView mTxtNoWebVideos;
    private String mDefaultNoWebVideosTxt;
    private String mUrl;
    /**
     * Set only when an interstitial was shown on exit; an interstitial closed without it leaves
     * the screen open.
     */
    private boolean mIsActivityFinishing;

    //constant
    public static final String URL = "url";
    public static final String NAME = "name";
    private SportsRecyclerViewAdapter mVideoDataAdapter;

    private AdListener mAdListner = new AdListener() {

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (mIsActivityFinishing)
                finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_sports_link);

        // Null when the extra is absent; the same value is used for the first load, the retry
        // button and each refresh.
        mUrl = getIntent().getStringExtra(URL);

        RecyclerView recycleView = (RecyclerView) findViewById(R.id.list);
        mProgressbarWebVideos = findViewById(R.id.progressWebVideos);
        mNoWebVideosLayout = findViewById(R.id.ll_no_webvideos);
        mTxtNoWebVideos = (TextView) findViewById(R.id.txt_view_no_webvideos);

        mSearchWebVideos = (Button) findViewById(R.id.btn_search_webvideos);
        mSearchWebVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDownload(mUrl);
            }
        });
        mDefaultNoWebVideosTxt = getString(R.string.msg_no_plugins_found);

        mSwipeToRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeToRefresh.setOnRefreshListener(this);

        LinearLayoutManager llyoutManager = new LinearLayoutManager(this);
        recycleView.setLayoutManager(llyoutManager);
        mVideoDataAdapter = new SportsRecyclerViewAdapter(this);
        recycleView.setAdapter(mVideoDataAdapter);

        recycleView.addItemDecoration(new DividerItemDecoration(recycleView.getContext(),
                llyoutManager.getOrientation()));

        startDownload(mUrl);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Intent inIntent = getIntent();
            String title = null;
            if (inIntent != null)
                title = inIntent.getStringExtra(NAME);

            // Falls back to a fixed title when the intent carries no name.
            if (title == null)
                title = "Network Stream";

            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        loadIntersialAd(mAdListner, getString(R.string.interstitial_full_screen));
        loadAds();
    }

    /**
     * The spinner shows only while the list is empty, so refreshing a filled list keeps its rows;
     * each call starts its own thread, and when refreshes overlap the result posted last is what
     * remains shown.
     */
    private void startDownload(final String inUrl) {
        if (mVideoDataAdapter == null || mVideoDataAdapter.getItemCount() == 0) {
            mProgressbarWebVideos.setVisibility(View.VISIBLE);
            mNoWebVideosLayout.setVisibility(View.GONE);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setPluginsSportsData(downloadDataFromServer(inUrl));
                } catch (Exception e) {
                    // Any failure, including a JSON parse error, is shown as no data.
                    setPluginsSportsData(null);
                }
            }
        }).start();
    }

    private PluginSportsData downloadDataFromServer(String inUrl) throws JSONException {
        byte[] downloadedData = VolleyUtils.getDataFromServer(inUrl);
        // new String decodes with the platform default charset; a null download gives null and the
        // empty state.
        return downloadedData != null ? PluginSportsData.parseData(new String(downloadedData)) : null;
    }


    /**
     * Callable from any thread because it posts its work to the UI thread.
     */
    public void setPluginsSportsData(final PluginSportsData pluginsSportsData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Null data, a null list and an empty list all end in the empty state; the
                    // message follows Utility.isOnline when the result is shown.
                    if (pluginsSportsData == null || pluginsSportsData.mSportsLink == null || pluginsSportsData.mSportsLink.isEmpty()) {
                        mProgressbarWebVideos.setVisibility(View.GONE);
                        mNoWebVideosLayout.setVisibility(View.VISIBLE);

                        if (Utility.isOnline()) {
                            mTxtNoWebVideos.setText("No Links avaiable right now. Please check after some time.");
                        } else {
                            mTxtNoWebVideos.setText("Seems like there is no network. Please connect to network and retry.");
                        }
                        // The swipe spinner is stopped in both branches so a pull-to-refresh never
                        // stays spinning.
                        mSwipeToRefresh.setRefreshing(false);
                        return;
                    }
                    mVideoDataAdapter.setSportspluginData(pluginsSportsData.mSportsLink);
                    mVideoDataAdapter.notifyDataSetChanged();
                    mProgressbarWebVideos.setVisibility(View.GONE);
                    mNoWebVideosLayout.setVisibility(View.GONE);
                    mSwipeToRefresh.setRefreshing(false);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        startDownload(mUrl);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof PluginSportsLink) {
            PluginSportsLink pluginsLink = (PluginSportsLink) tag;
            Activitylauncher.launchVideoPlayer(this, pluginsLink.mName, pluginsLink.mUrl);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up behaves like back: a shown interstitial leaves the finish to its close listener,
            // otherwise the activity finishes now; super still runs for every item.
            if (showInterstitial())
                mIsActivityFinishing = true;
            else
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        try {
            // If showing throws, the activity still closes.
            if (showInterstitial())
                mIsActivityFinishing = true;
            else
                super.onBackPressed();

        } catch (Exception e) {
            finish();
        }
    }
}
