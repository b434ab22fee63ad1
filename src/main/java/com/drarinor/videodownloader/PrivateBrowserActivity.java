/*
 * Runs an in-app web browser that scans each loaded page for video links and passes chosen links
 * to a bound download service. When a page finishes loading, injected JavaScript sends the page
 * HTML back through the HTMLOUT bridge. The HTML is scanned for candidate URLs, which are
 * normalized, and a background thread fetches media metadata into a shared URL-to-metadata cache.
 * The snackbar action, the floating button and the back key show the found links in a dialog.
 * startDownloadInitializer, the download-dialog callback, starts a DownloadInitializerThread that
 * reports to the DownloaderService. Interstitial ads are shown at exit and on some actions, and a
 * flag defers finish() until an ad closes.
 */
package com.drarinor.videodownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.drarinor.downloaderlib.adapters.EmbededVideoAdapter;
import com.drarinor.downloaderlib.entity.DownloadItem;
import com.drarinor.downloaderlib.entity.EmbededVideoUrl;
import com.drarinor.downloaderlib.entity.MediaMetaInfo;
import com.drarinor.downloaderlib.entity.YoutubeDownloadAppData;
import com.drarinor.downloaderlib.services.DownloaderService;
import com.drarinor.downloaderlib.services.MyBinder;
import com.drarinor.downloaderlib.threads.DownloadInitializerThread;
import com.drarinor.downloaderlib.utils.Constants;
import com.drarinor.downloaderlib.utils.DialogUtils;
import com.drarinor.downloaderlib.utils.DownloadPrefrence;
import com.drarinor.downloaderlib.utils.HtmlLinkListner;
import com.drarinor.downloaderlib.utils.IDownloadDialogEventListner;
import com.drarinor.downloaderlib.utils.PlayerConfig;
import com.drarinor.downloaderlib.utils.SearchViewAdapter;
import com.drarinor.downloaderlib.utils.Utility;
import com.drarinor.downloaderlib.utils.VolleyUtils;
import com.drarinor.videodownloader.utils.Activitylauncher;
import com.drarinor.videodownloader.utils.LauncherUtils;
import com.drarinor.videodownloader.utils.PermissionUtility;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivateBrowserActivity extends AdMobBannerAdsActivity
        implements IDownloadDialogEventListner, HtmlLinkListner, View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Extensions with a leading dot. isVideo tests them against the end of a URL path, and
     * getAlternateData searches raw page text for them. Order matters to isVideoIndex: ".rm" comes
     * before ".rmvb", so "a.rmvb" matches at index 2.
     */
    private static final String[] VIDEO_SUFFIXES = {".mp4", ".flv", ".rm", ".rmvb", ".wmv", ".avi", ".mkv", ".webm"};
    /**
     * Used only on src attribute values in getEmbededVideo. It also accepts underscore forms such
     * as "x_mp4", and its last entry, a bare "mp4", matches any value containing those three
     * letters.
     */
    private static final String[] VIDEO_SUFFIX2 = {"_mp4", "_flv", "_rm", "_rmvb", "_wmv", "_avi", "_mkv", "_webm"
            , "mp4"};
    private DownloadInitializerThread mDownloaderInitializer;
    private DownloaderService mDownloadService;
    private SearchViewAdapter mSearchAdapter;
    private AutoCompleteTextView mSearchEditTxt;
    private WebView mWeb;
    private ProgressDialog dialog;
    /**
     * URL of the latest page start, of any scheme. showNoVideoPresentError reads it to choose its
     * message.
     */
    private String mCurUrl;
    private View mMainLayout;

    private ProgressBar mProgress;
    private EmbededVideoAdapter mEmbedVideoAdapter;
    /**
     * Videos found on the last page that yielded any. A scan that finds nothing leaves the earlier
     * list here.
     */
    private ArrayList<EmbededVideoUrl> mEmbededVideosInPage;
    /**
     * Last page URL that began with "http". handleUrl resolves root-relative links against it, so
     * a load such as about:blank does not replace the base.
     */
    private String mCurrentPageUrl;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    private AlertDialog mVideoListDialog;
    /**
     * Set when the video list dialog is shown and cleared when a download starts. onDismiss reads
     * it to decide whether to bring the count snackbar back.
     */
    private boolean mVideoDetectorIgnored;
    /**
     * Set when an interstitial is shown instead of closing. AdMobCloseListener then finishes the
     * activity once that ad closes.
     */
    private boolean mIsActivityFinishing;
    /**
     * Set in onDestroy so that WebView callbacks arriving later do not open download dialogs on a
     * dead activity.
     */
    private boolean isDestoroyed;
    private ImageView mImageViewGo;
    private Snackbar mSnackBar;
    private com.facebook.ads.InterstitialAd interstitialAdFB;

    /**
     * Passed to loadIntersialAd so that closing that ad can complete a deferred exit.
     */
    private AdListener mAdListner = new AdMobCloseListener();

    private static boolean isVideo(String url) {
        // The suffix must end the URL's path; a host or folder that merely holds it is no video.
        String path = Uri.parse(url).getPath();
        for (String suffix : VIDEO_SUFFIXES) {
            if (path != null && path.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the position of the first suffix found anywhere in the URL, or -1. Example:
     * "v.webm?x" against VIDEO_SUFFIXES returns 7. Callers use that index to pick the suffix to
     * cut at.
     */
    private static int isVideoIndex(String url, String[] suffixes) {
        int index = -1;
        for (String suffix : suffixes) {
            index++;
            if (url.contains(suffix)) {
                return index;
            }
        }
        return -1;
    }

    private ServiceConnection mConnection = new DownloaderServiceConnection();
    /**
     * Only ever set to true here, so once the list has been shown, the back key stops intercepting
     * for the rest of this activity's life.
     */
    private boolean mIsVideoListShown;
    private MediaMetaInfoDownloader mMediaDownloaderThread;
    /**
     * Metadata cache keyed by video URL. It is shared with MediaMetaInfoDownloader, so every read
     * and write locks on this map.
     */
    private final HashMap<String, MediaMetaInfo> mMediaInfoHash = new HashMap<String, MediaMetaInfo>();

    /**
     * Started as well as bound, so the service outlives the binding. mDownloadService stays null
     * until DownloaderServiceConnection receives the binder.
     */
    private void startDownloadService() {
        Intent intent = new Intent();
        intent.setClass(this, DownloaderService.class);
        startService(intent);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Dismisses the dialogs before teardown, blanks the WebView so the page stops, releases the
     * service binding and raises isDestoroyed for late callbacks.
     */
    @Override
    protected void onDestroy() {
        closeProgressDialog();
        if (mVideoListDialog != null && mVideoListDialog.isShowing()) {
            mVideoListDialog.dismiss();
        }
        mWeb.loadUrl("about:blank");
        unbindService(mConnection);
        isDestoroyed = true;
        super.onDestroy();
    }

    /**
     * Order matters: the ad object must exist before loadAdmobAd uses it. The search box and its
     * adapter must be set up before initialize(), because loading an intent URL fires
     * onPageStarted, which writes into the search box.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startDownloadService();
        setContentView(R.layout.activity_private_browser);

        //Get mInterstitialAdMob instance-
        mInterstitialAdMob = showAdmobFullAd();
        // mInterstitialAdMob is only built by showAdmobFullAd; this starts its first load.
        loadAdmobAd();


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mEmbedVideoAdapter = new EmbededVideoAdapter(this, null/*onItemCheckListener*/, this);

        mMainLayout = findViewById(R.id.private_browser_main_layout);
        mSearchEditTxt = (AutoCompleteTextView) findViewById(R.id.search);
        mSearchAdapter = new SearchViewAdapter(this, 0);
        mSearchEditTxt.setAdapter(mSearchAdapter);
        mSearchEditTxt.setOnEditorActionListener(new SearchEditorActionListener());
        mSearchEditTxt.setOnItemClickListener(new SearchItemClickListener());
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new FabClickListener());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initialize();
        loadAds();
        loadIntersialAd(mAdListner, "ca-app-pub-0000000000000000/0000000000");
        // Asks at launch; the floating button and the snackbar action check again before scanning.
        if (!PermissionUtility.hasPermission(this)) {
            PermissionUtility.requestPermission(this);
        }
    }

    /**
     * A grant needs no action. A denial, or an empty result from a cancelled request, only shows a
     * reminder snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PermissionUtility.REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Snackbar.make(findViewById(R.id.fab), getString(R.string.msg_provide_permission), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                return;
            }
        }
    }

    /**
     * Indeterminate and cancelable. processHTML closes it once the scan result is posted back.
     */
    private void startPleaseWaitInitializingDialog() {
        if (dialog == null) {
            dialog = ProgressDialog.show(this, "Loading", "Please wait... Finding Video.", true, true);
        }
        dialog.show();
    }

    /**
     * Nulling the field makes the next start call build a new dialog instead of reshowing a
     * dismissed one.
     */
    private void closeProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Input starting with "http" is loaded as typed. Other text becomes a search: "cat videos" is
     * URL-encoded to "cat+videos" and appended to the default search engine prefix.
     */
    private void showUrl() {
        String url = mSearchEditTxt.getText().toString();
        if (url.trim().isEmpty()) {
            Toast.makeText(this, "Please enter valid URL", Toast.LENGTH_SHORT).show();
        } else {
            if (url.startsWith("http")) {
                mWeb.loadUrl(url);
            } else {
                // If encoding fails, the unencoded text is still appended and loaded.
                url = PlayerConfig.getAttachedUrl(url);
                try {
                    url = URLEncoder.encode(url, "UTF-8");
                } catch (Exception e) {

                }
                mWeb.loadUrl(Constants.getDefaultSearchEngine() + url);
            }
        }
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEditTxt.getWindowToken(), 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_private_browser_options, menu);
        return true;
    }

    /**
     * Settings and refresh are handled here. Home may be delayed by an interstitial, and other ids
     * go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean executed = true;
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Activitylauncher.showSettings(this);
        } else if (id == R.id.action_refresh) {
            refreshPage();
        } else if (id == android.R.id.home) {
            // When showInterstitial() reports true, the exit waits for the ad to close, through
            // mIsActivityFinishing.
            if (!showInterstitial()) {
                executed = super.onOptionsItemSelected(item);
            } else {
                mIsActivityFinishing = true;
            }
        } else {
            executed = super.onOptionsItemSelected(item);
        }
        return executed;
    }

    /**
     * Reloads the current WebView URL. Nothing happens if no page has loaded yet.
     */
    private void refreshPage() {
        String url = mWeb.getUrl();
        if (url != null) {
            mWeb.loadUrl(url);
        }
    }

    /**
     * Wires the WebView clients, JavaScript and the download listener before any URL is loaded, so
     * the first page already gets scanned.
     */
    private void initialize() {
        mProgress = (ProgressBar) findViewById(R.id.progress);

        mWeb = (WebView) findViewById(R.id.web);
        mWeb.setWebViewClient(new PageWebViewClient());
        mWeb.setWebChromeClient(new ProgressChromeClient());

        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.setDownloadListener(new VideoDownloadListener());
        // The name "HTMLOUT" must match window.HTMLOUT in the javascript: URLs built in
        // onPageFinished and FabClickListener.
        mWeb.addJavascriptInterface(new MyJavascriptInterface(), "HTMLOUT");
        Intent i = getIntent();
        // Shared text (EXTRA_TEXT) takes precedence over the intent's data URI.
        String data = i.getStringExtra(Intent.EXTRA_TEXT);
        if (data != null) {
            mWeb.loadUrl(data);
        } else {
            Uri uriData = i.getData();
            if (uriData != null) {
                mWeb.loadUrl(uriData.toString());
            }
        }
    }

    /**
     * setText with filter false puts the URL in the box without opening the suggestion dropdown.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setEditTextUrl(String url) {
        mSearchEditTxt.setText(url, false);
    }

    /**
     * Drives the top progress bar from WebView load progress, 0 to 100.
     */
    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView v, int progress) {
            mProgress.setProgress(progress);
        }

        @Override
        public void onReceivedTitle(WebView v, String title) {

        }
    }

    class PageWebViewClient extends WebViewClient {
        /**
         * Keeps every link inside this WebView, so onPageStarted sees each navigation.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        /**
         * Resets the bar, then has the page send its full HTML to storePageVideos, wrapped in a
         * leading "<head>" and a trailing "</head>".
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            mProgress.setProgress(0);
            mWeb.loadUrl("javascript:window.HTMLOUT.storePageVideos('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap fav) {
            mCurUrl = url;
            // A URL without the "http" prefix keeps the previous base, as in the example of
            // about:blank.
            mCurrentPageUrl = (url != null && url.startsWith("http")) ? url : mCurrentPageUrl;
            if (mSearchEditTxt != null && url != null) {
                // url bar
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    setEditTextUrl(url);
                } else {
                    try {
                        // Before API 17, detaching the adapter during setText keeps the suggestion
                        // dropdown from opening.
                        mSearchEditTxt.setAdapter(null);
                        mSearchEditTxt.setText(url);
                        mSearchEditTxt.setAdapter(mSearchAdapter);
                    } catch (Exception e) {

                    }
                }
            }
            // A direct navigation to a video file is stopped and offered as a download instead of
            // being played in the page.
            if (isVideo(url)) {
                view.stopLoading();
                if (!isDestoroyed) {
                    DialogUtils.showDownloadDialog(PrivateBrowserActivity.this, PrivateBrowserActivity.this, url);
                }
            }
        }
    }

    /**
     * Reuses one indefinite snackbar whose "SHOW" action calls this activity's onClick. The main
     * layout is padded so the snackbar does not cover page content. Any failure is swallowed,
     * leaving no snackbar.
     */
    private void showSnackBar(String inText) {
        try {
            if (mSnackBar == null) {
                mSnackBar = Snackbar.make(findViewById(R.id.fab), inText, Snackbar.LENGTH_INDEFINITE);
                mSnackBar.addCallback(new SnackBarCallback());
                mSnackBar.setAction("SHOW", this);
            } else {
                mSnackBar.setText(inText);
                mSnackBar.setDuration(Snackbar.LENGTH_INDEFINITE);
                mSnackBar.setAction("SHOW", this);
            }
            mSnackBar.show();
            setmargin(true);
        } catch (Exception e) {

        }
    }

    /**
     * Dismissing the snackbar fires SnackBarCallback, which clears the field and removes the
     * padding.
     */
    private void hideSnackBar() {
        if (mSnackBar != null) {
            if (mSnackBar.isShown()) {
                try {
                    mSnackBar.dismiss();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Clearing mSnackBar makes the next showSnackBar build a fresh bar, and the padding is removed
     * with it.
     */
    class SnackBarCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {
        @Override
        public void onDismissed(Snackbar transientBottomBar, int event) {
            super.onDismissed(transientBottomBar, event);
            mSnackBar = null;
            setmargin(false);
        }
    }

    /**
     * Handled in order: unseen videos, then browser history, then exit, possibly deferred behind
     * an interstitial.
     */
    @Override
    public void onBackPressed() {
        // If the page has videos the user has not yet viewed, this press only shows the list.
        if (!isUserNotSeenVideos()) {
            if (mWeb.canGoBack()) {
                mWeb.goBack();
                hideSnackBar();
            } else {
                if (!showInterstitial()) {
                    finish();
                } else {
                    mIsActivityFinishing = true;
                }
            }
        }
    }

    /**
     * Runs the dialog on the UI thread, because the scan result may arrive from the JavaScript
     * bridge thread.
     */
    private void showVideoChoices(final ArrayList<EmbededVideoUrl> vids) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialogFragment(vids);
            }
        });
    }

    /**
     * A null or empty list goes to the no-video message path instead of an empty dialog.
     */
    private void showDialogFragment(ArrayList<EmbededVideoUrl> vids) {
        if (vids == null || vids.isEmpty()) {
            showNoVideoPresentError("showDialogFragment");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View alertDialogLayout = inflater.inflate(R.layout.embede_videos_in_file,
                null);

        // This titles the activity's toolbar, not the dialog.
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle("Videos");

        RecyclerView embedVideoList = (RecyclerView) alertDialogLayout.findViewById(R.id.video_listview);
        if (embedVideoList != null) {
            // The same adapter instance is shared with MediaMetaInfoDownloader, which updates rows
            // as metadata arrives.
            mEmbedVideoAdapter.setData(vids, false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            embedVideoList.setLayoutManager(linearLayoutManager);
            embedVideoList.setAdapter(mEmbedVideoAdapter);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                    linearLayoutManager.getOrientation());
            embedVideoList.addItemDecoration(dividerItemDecoration);
        }
        builder.setView(alertDialogLayout);
        builder.setOnDismissListener(this);
        mVideoListDialog = builder.create();
        mVideoListDialog.show();
        // Showing the list marks the videos as seen for the back key and lets onDismiss reshow the
        // count snackbar.
        mIsVideoListShown = true;
        mVideoDetectorIgnored = true;
        loadIntersialAd(mAdListner, "ca-app-pub-0000000000000000/0000000000");
    }

    /**
     * mDownloadService may still be null if the binding has not completed;
     * DownloaderServiceConnection attaches it to mDownloaderInitializer later.
     */
    @Override
    public void startDownloadInitializer(String location, String fileName, String url, int inNoOfThreads) {
        mDownloaderInitializer = new DownloadInitializerThread(location, fileName, url, this,
                inNoOfThreads);
        mDownloaderInitializer.setDownloadListner(mDownloadService);
        mDownloaderInitializer.start();
        if (mVideoListDialog != null && mVideoListDialog.isShowing()) {
            mVideoListDialog.dismiss();
        }
        // After a download is chosen, closing the list no longer reshows the count snackbar.
        mVideoDetectorIgnored = false;
        Snackbar.make(findViewById(R.id.toolbar), "Please wait... Download of " + fileName +
                " starts soon...", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * An HTML link is reported the same way as a failed download.
     */
    @Override
    public void onHtmlLink(String inUrl) {
        onDownloadError(null);
    }

    @Override
    public void onDownloadError(String inUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(findViewById(R.id.toolbar),
                        "Unknown Error while downloading. Please try some other link.", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDownloadBgDownloadStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInterstitial();
                Toast.makeText(PrivateBrowserActivity.this, "Download Started",
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Handles the snackbar "SHOW" action, showing the cached list with any metadata fetched so
     * far.
     */
    @Override
    public void onClick(View v) {
        if (PermissionUtility.hasPermission(this)) {
            showDialogFragment(getCachedEmbededVideos());
        } else {
            PermissionUtility.requestPermission(this);
        }
    }

    /**
     * Restores the count snackbar after the list closes, unless a download was started from the
     * list.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mEmbededVideosInPage != null && mVideoDetectorIgnored) {
            showSnackBar(mEmbededVideosInPage.size() + " Videos found in this page.");
        }
    }

    /**
     * Has a side effect: when it returns true it has already opened the list, and onBackPressed
     * then consumes the key.
     */
    private boolean isUserNotSeenVideos() {
        boolean notSeenVideos = false;
        if (!mIsVideoListShown
                && mEmbededVideosInPage != null && !mEmbededVideosInPage.isEmpty()) {
            notSeenVideos = true;
            showDialogFragment(getCachedEmbededVideos());
        }
        return notSeenVideos;
    }

    /**
     * Fills metadata from the cache into entries that still lack a size string, changing the
     * stored list in place. It returns that same list, or null if no page has yielded videos.
     */
    private ArrayList<EmbededVideoUrl> getCachedEmbededVideos() {
        ArrayList<EmbededVideoUrl> storedUrlData = mEmbededVideosInPage;
        if (storedUrlData != null) {
            for (int i = 0; i < storedUrlData.size(); i++) {
                EmbededVideoUrl urlInfo = storedUrlData.get(i);
                if (urlInfo != null && urlInfo.getmSizeStr() == null) {
                    MediaMetaInfo mediaMeta;
                    synchronized (mMediaInfoHash) {
                        mediaMeta = mMediaInfoHash.get(urlInfo.getmUrl());
                    }
                    if (mediaMeta != null) {
                        urlInfo.setMediaInfo(mediaMeta);
                    }
                }
            }
        }
        return storedUrlData;
    }

    /**
     * True adds the bottom padding from resources, and false resets it to 0. If the dimension
     * lookup fails, the padding is left unchanged.
     */
    public void setmargin(boolean margin) {
        int bottom = 0;
        if (margin) {
            try {
                bottom = (int) getResources().getDimension(R.dimen.private_browser_bottom_padding);
            } catch (Exception e) {
                return;
            }
        }
        mMainLayout.setPadding(0, 0, 0, bottom);
    }

    class DownloaderServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            MyBinder binder = (MyBinder) service;
            mDownloadService = binder.getService();
            // A download started before the service connected gets the service as its listener
            // here.
            if (mDownloaderInitializer != null) {
                mDownloaderInitializer.setDownloadListner(mDownloadService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    }

    /**
     * Its public methods run on the WebView's JavaScript thread, not the UI thread, so UI work is
     * posted through mWeb.
     */
    class MyJavascriptInterface {
        /**
         * Both patterns capture the text between the first double quote and the next one. The
         * HTML5 pattern matches only the exact form <source src="...".
         */
        private static final String PATTERN_HTML5_VIDEO_SOURCE = "<source src=\"(.*?)\"";
        private static final String PATTERN_HTML_SRC = "src=\"(.*?)\"";
        private final String TAG = MyJavascriptInterface.class.getSimpleName();

        /**
         * Called by the floating button. It shows either the list or the no-video message, then
         * closes the wait dialog.
         */
        @JavascriptInterface
        public void processHTML(final String html) {
            final ArrayList<EmbededVideoUrl> embedUrlList = getEmbededVideos(html);
            mWeb.post(new Runnable() {
                @Override
                public void run() {
                    if (embedUrlList.size() == 0) {
                        showNoVideoPresentError(html);
                    } else {
                        showVideoChoices(embedUrlList);
                    }
                    closeProgressDialog();
                }
            });
        }

        /**
         * Called after every page load. Only a non-empty result replaces mEmbededVideosInPage and
         * shows the count snackbar.
         */
        @JavascriptInterface
        public void storePageVideos(final String html) {
            final ArrayList<EmbededVideoUrl> embedUrlList = getEmbededVideos(html);
            if (embedUrlList != null && !embedUrlList.isEmpty()) {
                mEmbededVideosInPage = embedUrlList;
                mWeb.post(new Runnable() {
                    @Override
                    public void run() {
                        showSnackBar(embedUrlList.size() + " Videos found in this page.");
                    }
                });
            }
        }

        private ArrayList<String> checkHasValidUrl(ArrayList<String> vid) {
            ArrayList<String> videoList = new ArrayList<>();
            for (int i = 0; i < vid.size(); i++) {
                String url = vid.get(i);
                if (url.startsWith("http")) {
                    videoList.add(url);
                }
            }
            return videoList;
        }

        /**
         * Tries the scanners in order of preference. A raw suffix scan of all text comes first;
         * <source> tags are used only if it finds nothing, and any src attribute only if that also
         * finds nothing.
         */
        public ArrayList<EmbededVideoUrl> getEmbededVideos(String html) {
            ArrayList<String> vid = new ArrayList<>();
            if (vid.isEmpty()) {
                // vid is always empty at this point, so the suffix scan always runs.
                vid = getAlternateData(html, VIDEO_SUFFIXES);
            }
            if (vid.isEmpty()) {
                vid = getEmbededVideo(html, PATTERN_HTML5_VIDEO_SOURCE);
                if (vid.isEmpty()) {
                    vid = getEmbededVideo(html, PATTERN_HTML_SRC);
                }
            }
            ArrayList<EmbededVideoUrl> embedUrlList = new ArrayList<>();
            for (int i = 0; i < vid.size(); i++) {
                try {
                    String url = vid.get(i);
                    if (url != null && !url.startsWith("http://data:")) {
                        embedUrlList.add(new EmbededVideoUrl(url, VolleyUtils.getFileName(url)));
                    }
                } catch (Exception e) {

                }
            }
            // Metadata fetching starts for the new list before it is returned, so cached entries
            // are already filled.
            startMediaMetaInfoDownloader(embedUrlList);
            return embedUrlList;
        }
    }

    /**
     * Attaches cached metadata at once and queues only uncached URLs. The queue is appended to a
     * running worker when there is one; otherwise a new worker starts.
     */
    private void startMediaMetaInfoDownloader(ArrayList<EmbededVideoUrl> inList) {
        ArrayList<String> mediaInfoUrlList = new ArrayList<>();
        for (int i = 0; i < inList.size(); i++) {
            try {
                EmbededVideoUrl embededVideoInfo =inList.get(i);
                if (embededVideoInfo != null && embededVideoInfo.getmUrl() != null) {
                    synchronized(mMediaInfoHash)
                    {
                        // The lookup runs under the map lock because the worker writes to the same
                        // map.
                        MediaMetaInfo mediaInfocached = mMediaInfoHash.get(embededVideoInfo.getmUrl());
                        if(mediaInfocached != null) {
                            embededVideoInfo.setMediaInfo(mediaInfocached);
                        } else {
                            mediaInfoUrlList.add(embededVideoInfo.getmUrl());
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        if(mediaInfoUrlList.size() > 0) {
            try {
                // A worker found alive takes the new URLs through addDownloadItem, so only one
                // fetch thread runs at a time.
                if(mMediaDownloaderThread != null && mMediaDownloaderThread.isAlive()) {
                    mMediaDownloaderThread.addDownloadItem(mediaInfoUrlList);
                } else {
                    mMediaDownloaderThread = new MediaMetaInfoDownloader(mediaInfoUrlList, mMediaInfoHash, mEmbedVideoAdapter, this,
                            mEmbededVideosInPage);
                    mMediaDownloaderThread.start();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Matches are whitespace-free runs of page text, because of the \S+ group. For each run that
     * holds a suffix, it pulls every quoted URL around that same suffix, normalizes it and
     * collects distinct "http" results.
     */
    private ArrayList<String> getAlternateData(String html, String[] suffixes) {
        String regex = "((ftp|http|https):\\/\\/)?(\\w+:{0,1}\\w*@)?(\\S+)(:[0-9]+)?(\\/|\\/([\\w#!:.?+=&%@!\\-\\/]))?";
        Matcher matcher = Pattern.compile(regex).matcher(html);
        ArrayList<String> vid = new ArrayList<String>();
        // &amp; is decoded before cutting so that query strings survive.
        while (matcher.find()) {
            String url = matcher.group().replace("&amp;", "&");
            int index = isVideoIndex(url, suffixes);
            if (index > -1) {
                int indexOfExtension = 0;
                do {
                    try {
                        // Only the suffix first found by isVideoIndex is searched again within
                        // this run; other extensions in the same run are not looked for.
                        String videoExtension = suffixes[index];
                        indexOfExtension = url.indexOf(videoExtension);
                        String valid = url.substring(0, indexOfExtension);
                        int firstIndex = valid.lastIndexOf("\"");
                        String vidUrl = url.substring(firstIndex + 1, url.indexOf("\"", indexOfExtension));
                        vidUrl = handleUrl(vidUrl);
                        if (vidUrl.startsWith("http") && !vid.contains(vidUrl)) {
                            vid.add(vidUrl);
                        }
                        // Drops everything up to one character past the suffix, so the next pass
                        // finds the next occurrence.
                        int trimIndex = videoExtension.length() + indexOfExtension + 1;
                        if (url.length() > trimIndex) {
                            url = url.substring(trimIndex);
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        // url no longer changes, so retrying would never end
                        break;
                    }
                } while (indexOfExtension > -1);
            }
        }
        return vid;
    }

    /**
     * Unescapes "\/" first. A value already starting with "http" is returned as is; otherwise an
     * embedded absolute URL is extracted, or a scheme is added.
     */
    private String handleUrl(String vidUrl) {
        vidUrl = unEscapeUrl(vidUrl);
        if (!vidUrl.startsWith("http")) {
            if (vidUrl.contains("http://") || vidUrl.contains("https://")) {
                String encodedUrl = getEncodedUrl(vidUrl);
                if (encodedUrl != null) {
                    vidUrl = encodedUrl;
                    return vidUrl;
                }
            }
            if (vidUrl.startsWith("//")) {
                vidUrl = "http:" + vidUrl;
            } else if (vidUrl.startsWith("://")) {
                vidUrl = "http" + vidUrl;
            } else if (vidUrl.startsWith("/")) {
                vidUrl = getUrlHost(mCurrentPageUrl) + vidUrl;
            } else {
                vidUrl = "http://" + vidUrl;
            }
        }
        return vidUrl;
    }

    /**
     * Fetches metadata for a queue of URLs on its own thread. Each result is stored in the shared
     * map, and visible adapter rows are updated on the UI thread.
     */
    static class MediaMetaInfoDownloader extends Thread {
        private ArrayList<String> mDownloadUrlList;
        private HashMap<String, MediaMetaInfo> mMediaMetaInfo;
        private EmbededVideoAdapter mEmbedVideoAdapter;
        private PrivateBrowserActivity mPrivateActivity;
        private final ArrayList<EmbededVideoUrl> mStoredUrlData;

        MediaMetaInfoDownloader(ArrayList<String> inUrlList, HashMap<String, MediaMetaInfo> inMediaInfoHash,
                                EmbededVideoAdapter inEmbedVideoAdapter, PrivateBrowserActivity inPrivateActivity,
                                ArrayList<EmbededVideoUrl> inStoredUrls) {
            this.mDownloadUrlList = inUrlList;
            this.mMediaMetaInfo = inMediaInfoHash;
            this.mEmbedVideoAdapter = inEmbedVideoAdapter;
            this.mPrivateActivity = inPrivateActivity;
            this.mStoredUrlData = inStoredUrls;
        }

        /**
         * Loops until the queue is empty. Items added during a fetch are picked up by the next
         * pass.
         */
        @Override
        public void run() {
            // Removal locks on this thread object, the same monitor as the synchronized
            // addDownloadItem, so additions and removals do not interleave.
            while (!mDownloadUrlList.isEmpty()) {
                try {
                    String item;
                    // Taken under the lock that addDownloadItem adds under.
                    synchronized (this) {
                        item = mDownloadUrlList.remove(0);
                    }
                    MediaMetaInfo mediaMetaInfo = Utility.getMediaMetaInfo(item);
                    if (mediaMetaInfo != null) {
                        synchronized (mMediaMetaInfo) {
                            this.mMediaMetaInfo.put(item, mediaMetaInfo);
                        }
                    }
                    // Rows are updated only while a RecyclerView observes the adapter, which means
                    // the list dialog has been bound. Each matching row is refreshed individually.
                    if (mEmbedVideoAdapter.hasObservers()) {
                        List<EmbededVideoUrl> urlList = mEmbedVideoAdapter.getmUrlList();
                        if (urlList != null) {
                            for (int i = 0; i < urlList.size(); i++) {
                                EmbededVideoUrl urlItem = urlList.get(i);
                                if (urlItem.getmUrl() != null && urlItem.getmUrl().equals(item)) {
                                    urlItem.setMediaInfo(mediaMetaInfo);
                                    final int pos = i;
                                    mPrivateActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mEmbedVideoAdapter != null) {
                                                mEmbedVideoAdapter.notifyItemChanged(pos);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }

                } catch (Exception e) {

                }
            }
            // After the queue drains, the whole list is refreshed once, the activity's reference
            // to this thread is cleared, and the thread's references are dropped.
            try {
                if (mEmbedVideoAdapter.hasObservers()) {
                    mPrivateActivity.runOnUiThread(new NotifyAdapterRunnable());
                }
                // Called from the worker thread. A later batch then starts a new worker instead of
                // appending to this one.
                mPrivateActivity.onMetaDataDownloadFinished();
                mDownloadUrlList = null;
                mPrivateActivity = null;
                mMediaMetaInfo = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Also nulls the adapter, so per-row runnables still queued after it see null and skip.
         */
        class NotifyAdapterRunnable implements Runnable {
            @Override
            public void run() {
                mEmbedVideoAdapter.notifyDataSetChanged();
                mEmbedVideoAdapter = null;
            }
        }

        /**
         * Skips URLs already queued. Once run has finished and nulled the queue, new URLs are
         * ignored.
         */
        public synchronized void addDownloadItem(ArrayList<String> mediaInfoUrlList) {
            if (mDownloadUrlList != null) {
                for (int i = 0; i < mediaInfoUrlList.size(); i++) {
                    String itemUrl = mediaInfoUrlList.get(i);
                    if(!mDownloadUrlList.contains(itemUrl)) {
                        mDownloadUrlList.add(itemUrl);
                    }
                }
            }
        }
    }

    /**
     * Clearing the reference makes startMediaMetaInfoDownloader create a new worker next time.
     */
    private void onMetaDataDownloadFinished() {
        mMediaDownloaderThread = null;
    }

    private String getEncodedUrl(String vidUrl) {
        int startIndex = vidUrl.indexOf("https://");
        startIndex = startIndex == -1 ? vidUrl.indexOf("http://") : startIndex;
        if (startIndex > -1) {
            int endIndex = vidUrl.indexOf("&quot;", startIndex);
            endIndex = endIndex == -1 ? vidUrl.indexOf("'", startIndex) : endIndex;
            if (endIndex > -1) {
                return vidUrl.substring(startIndex, endIndex);
            }
        }
        return null;
    }

    /**
     * Keeps captured src values that contain a VIDEO_SUFFIX2 entry or whose path ends in a video
     * suffix, then normalizes each. A bad pattern or a failure stops the scan and returns what was
     * collected so far.
     */
    private ArrayList<String> getEmbededVideo(String html,
                                              String inPattern) {
        ArrayList<String> vid = new ArrayList<>();
        Matcher matcher = null;
        try {
            Pattern p = Pattern.compile(inPattern);
            matcher = p.matcher(html);

            while (matcher.find()) {
                // The duplicate check compares the raw value against stored values that were
                // already normalized.
                String url = matcher.group(1).replace("&amp;", "&");
                if (!vid.contains(url)) {
                    int index = isVideoIndex(url, VIDEO_SUFFIX2);
                    if (index > -1 || isVideo(url)) {
                        url = handleUrl(url);
                        vid.add(url);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vid;
    }

    /**
     * Example: "a\\/b" first becomes "a\/b", which still holds "\/", so a second pass gives "a/b".
     * The loop is capped at 20 passes.
     */
    private String unEscapeUrl(String vidUrl) {
        int i = 0;
        while (vidUrl.contains("\\/") && i < 20) {
            vidUrl = vidUrl.replaceAll("\\\\/", "/");
            i++;
        }
        return vidUrl;
    }

    private String getUrlHost(String url) {
        String host;
        try {
            // The page's own scheme and authority (host and any port), which a root-relative link
            // keeps.
            URL pageUrl = new URL(url);
            host = pageUrl.getProtocol() + "://" + pageUrl.getAuthority();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            host = "";
        }
        return host;
    }

    /**
     * Files the WebView would download are offered through the same download dialog.
     */
    class VideoDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimeType, long contentLength) {
            if (!isDestoroyed) {
                DialogUtils.showDownloadDialog(PrivateBrowserActivity.this, PrivateBrowserActivity.this, url);
            }
        }
    }

    @Override
    public void playVideo(Activity activity, String inFileUrl) {
        Activitylauncher.launchPlayer(this, inFileUrl, null, -1, -1, -1, -1);
    }

    /**
     * Pages with "youtube." in the URL use a separate downloader app. Other pages get a message
     * that depends on whether the scanned HTML was an empty document.
     */
    private void showNoVideoPresentError(String html) {
        if (mCurUrl != null && mCurUrl.contains("youtube.")) {
            String url = mCurUrl;
            YoutubeDownloadAppData youtubeDownloadAppData = PlayerConfig.getYoutubeDownloadAppData();
            if (youtubeDownloadAppData == null || youtubeDownloadAppData.mDownloadUrl == null) {
                Toast.makeText(this, R.string.msg_no_youtube_download, Toast.LENGTH_SHORT).show();
                return;
            }
            if (LauncherUtils.isPackageInstalled(this, youtubeDownloadAppData.mAppPackageName)) {
                LauncherUtils.launchApplication(this, youtubeDownloadAppData.mAppPackageName, youtubeDownloadAppData.mClassName,
                        url, youtubeDownloadAppData.mKeyToSendUrl);
            } else {
                // The helper APK lives in "youtubedownload" under the download location. Its name
                // is the last path segment plus the extension, for example ["files/app", "apk"]
                // gives "app.apk".
                String location = DownloadPrefrence.getDownloadLocation() + "/youtubedownload";
                String[] fileNameArray = VolleyUtils.getFileNameAndExstions(youtubeDownloadAppData.mDownloadUrl);
                new File(location).mkdirs();
                String fileNamePlain = fileNameArray[0];
                if (fileNamePlain.contains("/")) {
                    fileNamePlain = fileNamePlain.substring(fileNamePlain.lastIndexOf("/") + 1);
                }
                String appName = fileNamePlain + "." + fileNameArray[1];
                // An existing file is installed unless a download with the same name is still
                // unfinished. A missing file first needs the download dialog.
                if (new File(location + "/" + appName).exists()) {
                    ArrayList<DownloadItem> downloadingUrlInfo = mDownloadService.getmAllDownloadingUrlInfo();
                    if (downloadingUrlInfo != null && downloadingUrlInfo.size() > 0) {
                        boolean isDownloading = false;
                        for (int i = 0; i < downloadingUrlInfo.size(); i++) {
                            DownloadItem item = downloadingUrlInfo.get(i);
                            if (item.getmFileName().equalsIgnoreCase(appName)) {
                                if (!item.ismIsFinished()) {
                                    Toast.makeText(this, R.string.downloading_youtube_downloader, Toast.LENGTH_SHORT).show();
                                    isDownloading = true;
                                    break;
                                }
                            }
                        }
                        if (!isDownloading) {
                            LauncherUtils.installAPK(this, "file://" + location + "/" + appName);
                        }
                    }else{
                        LauncherUtils.installAPK(this, "file://" + location + "/" + appName);
                    }
                } else {
                    showNewAppRequiredDialog(youtubeDownloadAppData.mDialogMessage, appName, youtubeDownloadAppData.mDownloadUrl, location);
                }
            }
        } else {
            // The exact string below is what the page scripts send for a page with an empty head
            // and body. It means the page has not loaded yet, or that nothing has been opened.
            if (html != null && !html.isEmpty()) {
                if (!html.equalsIgnoreCase("<head><head></head><body></body></head>")) {
                    Toast.makeText(this, R.string.msg_no_video, Toast.LENGTH_SHORT).show();
                } else {
                    if (mCurUrl != null && !mCurUrl.equalsIgnoreCase("about:blank")) {
                        Toast.makeText(this, R.string.msg_please_wait_till_load, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.msg_please_search_video, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, R.string.msg_no_video, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A null message falls back to the built-in text. Download starts the APK download with the
     * preferred thread count through startDownloadInitializer.
     */
    private void showNewAppRequiredDialog(String inMsg, final String inFileName, final String inFileUrl, final String location) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(inMsg == null ? "New Dowloader is required to download youtube" +
                " videos. Please download youtube downloader & Install after downloading" : inMsg)
                .setTitle("Please Download & Install external youtube Downloader");
        builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int noOfThreads = DownloadPrefrence.getThreadCount();
                if (inFileUrl.isEmpty()) {
                    Toast.makeText(PrivateBrowserActivity.this, R.string.msg_empty_url, Toast.LENGTH_SHORT).show();
                    return;
                }
                PrivateBrowserActivity.this.startDownloadInitializer(location, inFileName, inFileUrl, noOfThreads);
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * A successful folder pick from the file picker becomes the new download location.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == com.drarinor.downloaderlib.utils.LauncherUtils.FILE_CODE && resultCode == RESULT_OK) {
            DownloadPrefrence.setDownloadLocation(com.nononsenseapps.filepicker.Utils.getFileForUri(data.getData()).getAbsolutePath());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFBInterstitialAd();
    }

    /**
     * Creates and loads a new interstitial on each resume; its listener does nothing.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAdFB.loadAd();
    }

    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    /**
     * Asks the page to send its HTML to processHTML, whose result closes the wait dialog opened
     * here. Without permission it only requests it.
     */
    class FabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (PermissionUtility.hasPermission(PrivateBrowserActivity.this)) {
                mWeb.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document" +
                        ".getElementsByTagName('html')[0].innerHTML+'</head>');");
                startPleaseWaitInitializingDialog();
                showAdmobInterstitial();
            } else {
                PermissionUtility.requestPermission(PrivateBrowserActivity.this);
            }
        }
    }

    /**
     * Builds and returns the ad without showing it. Closing it starts loading the next ad, so a
     * later show has one ready.
     */
    private com.google.android.gms.ads.InterstitialAd showAdmobFullAd() {
        final com.google.android.gms.ads.InterstitialAd interstitialAdMob = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAdMob.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAdMob.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
                // Code to be executed when the interstitial ad is closed.
            }
        });
        return interstitialAdMob;
    }

    /**
     * Requires mInterstitialAdMob to be set, which onCreate does before its first call.
     */
    private void loadAdmobAd() {
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the ad only if one has finished loading; otherwise it does nothing.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    /**
     * Finishes the activity when an exit was deferred for this ad.
     */
    class AdMobCloseListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (mIsActivityFinishing) {
                finish();
            }
        }
    }

    /**
     * Only the IME Go action loads the text, closes the keyboard and the dropdown, and consumes
     * the event. Other actions pass through.
     */
    class SearchEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_GO) {
                showUrl();
                hideKeyBoard();
                mSearchEditTxt.dismissDropDown();
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Picking a suggestion loads it at once, using the text the selection put in the box.
     */
    class SearchItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            showUrl();
            hideKeyBoard();
        }
    }
}
