/*
 * Shows the download list in a RecyclerView and wires two buttons: one opens the browser and the
 * other forwards its click to the host activity, and each then shows a full-screen AdMob ad if one
 * is loaded. The list comes from the DownloaderService held by the hosting
 * MainDownloadTabbedActivity. On each resume the fragment hands itself to that activity through
 * setListData, and onDownloadData and handleProgress take updates. The host must implement
 * OnListFragmentInteractionListener, which is passed to the adapter. The AdMob ad is built and
 * loaded once per view and reloaded after each close, while a Facebook interstitial is rebuilt and
 * loaded on every resume.
 */
package com.drarinor.downloaderlib.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.drarinor.downloaderlib.MainDownloadTabbedActivity;
import com.drarinor.downloaderlib.adapters.DownloadItemRecyclerViewAdapter;
import com.drarinor.downloaderlib.entity.DownloadItem;
import com.drarinor.downloaderlib.services.DownloaderService;
import com.drarinor.videodownloader.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadItemFragment extends Fragment {

    private TextView mNoDownloadsTxtView;
    private View mNoDownloadsMsgLayout;
    private View mProgressBarDownloadInfo;
    private Button mBtnDownloadVideos;
    private Button mSerachVideos;

    /**
     * Replaced by a fresh instance on each onResume. showFBInterstitial shows it only after
     * isAdLoaded reports true.
     */
    private InterstitialAd interstitialAdFB;
    /**
     * Assigned in onCreateView before loadAdmobAd, which dereferences it without a null check.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;

    private DownloadItemRecyclerViewAdapter mDownloadItemRecycleAdapter;

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * The default of one column gives a linear list. Arguments from newInstance can raise it to a
     * grid.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DownloadItemFragment() {
    }

    /**
     * Stores the column count in the arguments bundle, so it survives re-creation by the fragment
     * manager and is read back in onCreate.
     */
    @SuppressWarnings("unused")
    public static DownloadItemFragment newInstance(int columnCount) {
        DownloadItemFragment fragment = new DownloadItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the empty constructor has no arguments and keeps one column.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.downloadlistfragment_layout, container, false);

        // showAdmobFullAd only builds and configures the ad. It must run before loadAdmobAd, which
        // would otherwise hit a null field.
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();

        mNoDownloadsMsgLayout = view.findViewById(R.id.no_downloads_view);
        mNoDownloadsTxtView = (TextView) view.findViewById(R.id.txt_view_no_downloads_present);
        mProgressBarDownloadInfo = view.findViewById(R.id.progressDownloadInfo);
        mBtnDownloadVideos = (Button) view.findViewById(R.id.btn_download_videos);
        mSerachVideos = (Button) view.findViewById(R.id.btn_search_video);
        mSerachVideos.setOnClickListener(new SearchVideosClickListener());
        mBtnDownloadVideos.setEnabled(true);
        mBtnDownloadVideos.setClickable(true);
        mBtnDownloadVideos.setOnClickListener(new DownloadVideosClickListener());

        // Set the adapter
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.download_recycle_view);
        if (recyclerView instanceof RecyclerView) {
            Context context = view.getContext();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            // A count of 1, zero or a negative number gives a linear layout, and anything above 1
            // gives a grid with that many columns.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            // If the activity is not a MainDownloadTabbedActivity, or its service is not bound
            // yet, the adapter is created with null.
            mDownloadItemRecycleAdapter = new DownloadItemRecyclerViewAdapter(getBoundServiceData(getActivity()), mListener, this);
            recyclerView.setAdapter(mDownloadItemRecycleAdapter);
            // The divider orientation comes from a separate LinearLayoutManager, which defaults to
            // vertical, even when the list uses a grid.
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation()));
        }
        return view;
    }

    /**
     * Passes the URL to the host activity's browser launcher, and does nothing if the fragment is
     * detached or hosted by another activity type.
     */
    private void startBrowserActivity(String defaultUrl)
    {
        FragmentActivity fragmentActivity = getActivity();
        if(null != fragmentActivity && fragmentActivity instanceof  MainDownloadTabbedActivity)
        {
            ((MainDownloadTabbedActivity)fragmentActivity).startBrowserActity(defaultUrl);
        }
    }

    /**
     * Returns the download entries held by the activity's service, or null when there is no
     * suitable activity or no bound service.
     */
    private List<DownloadItem> getBoundServiceData(FragmentActivity fragmentActivity){
        if(null != fragmentActivity && fragmentActivity instanceof MainDownloadTabbedActivity)
        {
            DownloaderService downloadService = ((MainDownloadTabbedActivity)fragmentActivity).getmDownloadService();
            if(null != downloadService){
                return downloadService.getmAllDownloadingUrlInfo();
            }
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws RuntimeException so that a host without the interface fails at attach time,
        // before the adapter is given a listener.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Creates a new Facebook ad object on every resume, discarding any ad loaded earlier.
        loadFBInterstitialAd();
        FragmentActivity fragmentActivity = getActivity();
        // This runs on every resume, not just once, so the activity always holds the instance
        // currently shown.
        if (null != fragmentActivity && fragmentActivity instanceof MainDownloadTabbedActivity) {
            ((MainDownloadTabbedActivity) fragmentActivity).setListData(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops referencing the detached activity.
        mListener = null;
    }

    /**
     * Does nothing before onCreateView has created the adapter, so data pushed earlier is dropped.
     */
    public void onDownloadData(ArrayList<DownloadItem> listDownloadItems){
        if(null !=mDownloadItemRecycleAdapter){
            mDownloadItemRecycleAdapter.setData(listDownloadItems);
        }

    }

    /**
     * Must run after onCreateView, because the views are used without null checks. It hides the
     * progress bar in every case, then shows the empty-state message for null or empty data and
     * hides it otherwise.
     */
    public void handleProgress(List<DownloadItem> downloadData) {
        mProgressBarDownloadInfo.setVisibility(View.GONE);
        if (null != downloadData && !downloadData.isEmpty()) {
            hideNoDownloadsLayout();
        } else {
            showNoDownloadsLayout();
        }
    }

    private void hideNoDownloadsLayout() {
        // The check skips the visibility change when the layout is already gone.
        if (mNoDownloadsMsgLayout.getVisibility() != View.GONE) {
            mNoDownloadsMsgLayout.setVisibility(View.GONE);
        }
    }

    private void showNoDownloadsLayout() {
        // The message text is set again each time the empty state is shown.
        mNoDownloadsTxtView.setText(R.string.no_downloads_msg1);
        mNoDownloadsMsgLayout.setVisibility(View.VISIBLE);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnListFragmentInteractionListener {
        void onItemDeleted(DownloadItem item);
        void onListFragmentInteraction(DownloadItem item, boolean isDownload);
        void postRunnable(Runnable actionRunnable);
    }

    /**
     * Forwards a view click to MainDownloadTabbedActivity.onClick and ignores it when no such
     * activity hosts the fragment. DownloadVideosClickListener calls this.
     */
    public void onClick(View view) {
        FragmentActivity fragmentActivity = getActivity();
        if (null != fragmentActivity && fragmentActivity instanceof MainDownloadTabbedActivity) {
            ((MainDownloadTabbedActivity) fragmentActivity).onClick(view);
        }
    }

    private void loadFBInterstitialAd() {
        // The ad unit id comes from resources. Every listener callback is empty, so load errors
        // are not reported anywhere.
        interstitialAdFB = new InterstitialAd(getActivity(), getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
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
     * Builds and configures the AdMob interstitial without loading or showing it. Loading happens
     * in loadAdmobAd.
     */
    private com.google.android.gms.ads.InterstitialAd showAdmobFullAd() {
        com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(getActivity());
        interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Reloads after each close so a later button click has a fresh ad to show.
                loadAdmobAd();
            }

            @Override
            public void onAdOpened() {
            }
        });
        return interstitial;
    }

    /**
     * Sends a default AdRequest. It is called once from onCreateView and again after each close.
     */
    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAdMob.loadAd(adRequest);
    }
    private void showAdmobInterstitial(){
        // Showing is skipped until loading completes, so clicks made earlier show no ad.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    class SearchVideosClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Opens the browser with no default URL, then shows the AdMob ad if it is loaded.
            startBrowserActivity(null);
            showAdmobInterstitial();
        }
    }
    class DownloadVideosClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Delegates the click to the activity first, then shows the ad if it is loaded.
            DownloadItemFragment.this.onClick(v);
            showAdmobInterstitial();
        }
    }
}
