/*
 * Shows a list of web videos that a background thread loads from a file cache and from a server.
 * onCreateView builds the list and its adapter, then calls startPluginsDataDownload. That method
 * starts a new thread running startDownload. startDownload shows cached items first, then compares
 * a meta string kept in the default preferences with the meta fetched from the server to decide
 * whether to download the data again. Every view update goes through runOnUiThread, which drops
 * the work when the fragment has no activity. A swipe-to-refresh repeats the same path.
 */
package com.drarinor.downloaderlib.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarinor.downloaderlib.DownloadApplication;
import com.drarinor.downloaderlib.MainDownloadTabbedActivity;
import com.drarinor.downloaderlib.entity.VideoFromWeb;
import com.drarinor.downloaderlib.entity.VideoFromWebData;
import com.drarinor.downloaderlib.utils.Constants;
import com.drarinor.downloaderlib.utils.VolleyUtils;
import com.drarinor.videodownloader.R;

/**
 * A fragment representing a list of Items.
 * <p>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class VideosFromWeb extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key that newInstance writes and onCreate reads.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * One column gives a vertical list; any larger value gives a grid with that many columns.
     */
    private int mColumnCount = 1;
    /**
     * Set in onAttach and cleared in onDetach; it is handed to the adapter when the view is
     * created.
     */
    private OnListFragmentInteractionListener mListener;
    private WebVideoDataRecyclerViewAdapter mVideoDataAdapter = null;
    private View mProgressbarWebVideos = null;
    private SwipeRefreshLayout mSwipeToRefresh = null;

    public VideosFromWeb() {
    }

    @SuppressWarnings("unused")
    public static VideosFromWeb newInstance(int columnCount) {
        VideosFromWeb fragment = new VideosFromWeb();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the count stays at its default of 1.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    /**
     * Empty-state views shown by noDataPresent when the adapter has no items.
     */
    private View mNoWebVideosLayout = null;
    private TextView mTxtNoWebVideos = null;
    private Button mSearchWebVideos = null;
    /**
     * Fallback message and search URL, used when the server returns no usable data or no meta.
     */
    private String mDefaultNoWebVideosTxt = null;
    private String mDefaultWebVideoSearch = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webvideodata_list, container, false);

        // Set the adapter
        RecyclerView recycleView = (RecyclerView) view.findViewById(R.id.list);

        mProgressbarWebVideos = view.findViewById(R.id.progressWebVideos);
        mNoWebVideosLayout = view.findViewById(R.id.ll_no_webvideos);
        mTxtNoWebVideos = (TextView) view.findViewById(R.id.txt_view_no_webvideos);
        mSearchWebVideos = (Button) view.findViewById(R.id.btn_search_webvideos);

        mDefaultNoWebVideosTxt = getString(R.string.msg_no_plugins_found);
        // The search term is appended to the default search engine prefix, already URL-encoded.
        mDefaultWebVideoSearch = Constants.getDefaultSearchEngine() + "Hot%20Videos";

        mSwipeToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // A pull on the list calls onRefresh.
        mSwipeToRefresh.setOnRefreshListener(this);

        if (recycleView instanceof RecyclerView) {
            Context context = view.getContext();
            LinearLayoutManager llyoutManager = new LinearLayoutManager(context);
            // For example, a count of 1 or 0 keeps the linear manager, and 2 swaps in a two-column
            // GridLayoutManager. That class extends LinearLayoutManager, so getOrientation below
            // works for both.
            if (mColumnCount <= 1) {
                recycleView.setLayoutManager(llyoutManager);
            } else {
                llyoutManager = new GridLayoutManager(context, mColumnCount);
                recycleView.setLayoutManager(llyoutManager);
            }
            // The adapter starts with no list, so its item count is 0 until setData fills it.
            mVideoDataAdapter = new WebVideoDataRecyclerViewAdapter(null, mListener);
            recycleView.setAdapter(mVideoDataAdapter);
            recycleView.addItemDecoration(new DividerItemDecoration(recycleView.getContext(),
                    llyoutManager.getOrientation()));
        }

        // Runs on every view creation, so returning to the fragment checks for new data again.
        startPluginsDataDownload();

        return view;
    }

    private void startPluginsDataDownload() {
        // The full-screen progress appears only while nothing is listed; a refresh over an
        // existing list shows only the swipe spinner.
        if (mVideoDataAdapter == null || mVideoDataAdapter.getItemCount() == 0) {
            mProgressbarWebVideos.setVisibility(View.VISIBLE);
            mNoWebVideosLayout.setVisibility(View.GONE);
        }

        // File and network reads must stay off the UI thread; each call starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startDownload(Constants.WEB_VIDEO_META, Constants.WEB_VIDEO_DATA);
            }
        }).start();

    }

    /**
     * Fetch data from server and store in cache. This is done in non-UI thread.
     */
    private void startDownload(String inMetaUrl, String inDataUrl) {
        // Cached items go to the list at once, before the network meta check below.
        VideoFromWebData cachedData = handleCachedData(inDataUrl);
        boolean isCachedDataPresent = false;
        // currently no data is present in list. So set data and issue next steps
        if (cachedData != null && setData(cachedData, true)) isCachedDataPresent = true;

        String storedMeta = DownloadApplication.getDefaultPref().getString(inMetaUrl, null);
        // The meta is fetched on every start, even when the data is then downloaded anyway.
        byte[] metabyte = VolleyUtils.getDataFromServer(inMetaUrl);
        // no stored meta or no cached data, so get the data from the server
        if (storedMeta == null || !isCachedDataPresent) {
            downloadData(inDataUrl, true);
            // The meta is stored with the data, so a later start can compare it.
            if (metabyte != null) {
                DownloadApplication.getDefaultPref().edit().putString(inMetaUrl, new String(metabyte)).apply();
            }
        } else {
            if (metabyte != null) {
                String metaStr = new String(metabyte);
                // Stored "abc" and server "ABC" count as unchanged, because the comparison ignores
                // case.
                if (storedMeta != null && storedMeta.equalsIgnoreCase(metaStr)) {
                    // This runnable is queued after the one setData posted above, so the adapter
                    // already holds items and only the progress is stopped.
                    dataNotChanged(cachedData);
                } else {// data has changed.
                    // The cached list stays visible until the new data replaces it.
                    downloadData(inDataUrl, true);
                    // The new meta replaces the stored one.
                    DownloadApplication.getDefaultPref().edit().putString(inMetaUrl, metaStr).apply();
                }

            } else {
                // no data is available. Stop the progress
                noDataPresent(mDefaultNoWebVideosTxt, mDefaultWebVideoSearch);
            }
        }
    }

    /**
     * Returns null when the file is absent, fails to parse or holds an empty list; any exception
     * counts as no cache.
     */
    private VideoFromWebData handleCachedData(String inDataUrl) {
        try {
            byte[] fileCachedData = VolleyUtils.getFileData(inDataUrl, VolleyUtils.FOLDER_APP_DATA);
            if (fileCachedData != null) {
                VideoFromWebData cachedData = VideoFromWebData.parseData(new String(fileCachedData));
                if (cachedData.mWebVideosList != null && cachedData.mWebVideosList.size() > 0)
                    return cachedData;
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Always stops the progress. The empty-state view and its button, which searches inUrl in the
     * browser, appear only when the adapter exists and has no items.
     */
    private void noDataPresent(final String inText, final String inUrl) {
        // no data is available. Stop the progress
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopProgressBar();
                if (mVideoDataAdapter != null && mVideoDataAdapter.getItemCount() <= 0) {
                    mNoWebVideosLayout.setVisibility(View.VISIBLE);
                    mTxtNoWebVideos.setText(inText);
                    mSearchWebVideos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startBrowserActivity(inUrl);
                        }
                    });

                }
            }
        });
    }

    private void startBrowserActivity(String url) {
        Activity activity = getActivity();
        // Does nothing unless the host is a MainDownloadTabbedActivity.
        if (activity != null && activity instanceof MainDownloadTabbedActivity) {
            ((MainDownloadTabbedActivity) activity).startBrowserActity(url);
        }
    }

    private void dataNotChanged(VideoFromWebData cachedData) {
        if (cachedData != null) {
            // The empty state, when shown, uses the search text and URL carried in the cached
            // data.
            noDataPresent(cachedData.mSearchString, cachedData.mSearchUrl);
        }
    }

    private void downloadData(String inDataUrl, boolean isCache) {
        // With null, the default text and search are used; with a list that is empty, the data's
        // own search text and URL are used.
        VideoFromWebData data = VolleyUtils.getData(inDataUrl, isCache);
        if (data == null) {
            noDataPresent(mDefaultNoWebVideosTxt, mDefaultWebVideoSearch);
        } else if (!setData(data, false)) {
            noDataPresent(data.mSearchString, data.mSearchUrl);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            // Hosts must implement the listener; attaching to any other context fails here.
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(VideoFromWeb item);
    }

    /**
     * Returns true at once when the list is non-empty, although the adapter update runs later on
     * the UI thread; false leaves the views untouched. The result is true even if the update is
     * later dropped for lack of an activity.
     */
    public boolean setData(final VideoFromWebData data, final boolean isFromCache) {
        boolean dataSetted = false;
        if (data != null && data.mWebVideosList != null && data.mWebVideosList.size() > 0) {
            dataSetted = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoDataAdapter.setData(data);
                    stopProgressBar();
                    if (!isFromCache) {
                    }
                }
            });
        }
        return dataSetted;
    }

    private void stopProgressBar() {
        // Null checks allow calls before onCreateView has set these views.
        if (mProgressbarWebVideos != null) {
            mProgressbarWebVideos.setVisibility(View.GONE);
        }

        if (mSwipeToRefresh != null) {
            mSwipeToRefresh.setRefreshing(false);
        }
    }

    private void runOnUiThread(Runnable inRunnable) {
        FragmentActivity activity = getActivity();
        // After detach there is no activity, so the update is silently dropped.
        if (activity != null) {
            activity.runOnUiThread(inRunnable);
        }
    }

    @Override
    public void onRefresh() {
        // Reuses the start path, so a refresh compares the meta again and can leave the cached
        // list as it is.
        startPluginsDataDownload();
    }
}
