/*
 * Cached folders from an earlier scan are shown as a partial result, then a MediaFolderThraed is
 * started with this fragment as its listener. The thread reports through setFolderData, which
 * posts to the UI thread and calls showFolderData. The progress view stays until a result marked
 * final arrives. A granted storage permission replaces the thread with a new scan, and
 * onDestroyView stops the current one. onAttach must run first, since the adapter is built with
 * the listener it stores.
 */
package com.drarinor.videodownloader.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarinor.videodownloader.R;
import com.drarinor.videodownloader.adapters.VideoFolderRecyclerViewAdapter;
import com.drarinor.videodownloader.entity.MediaFolder;
import com.drarinor.videodownloader.entity.VideoFile;
import com.drarinor.videodownloader.interfaces.IMediaFolderListner;
import com.drarinor.videodownloader.media.MediaUtility;
import com.drarinor.videodownloader.thread.MediaFolderThraed;
import com.drarinor.videodownloader.utils.PermissionUtility;

import java.util.ArrayList;

/**
 * Lists the video folders found in storage. The cached folders of an earlier scan show at once,
 * and a new scan replaces them. A tapped folder goes to the activity, which must implement
 * OnListFragmentInteractionListener (and be the Context the adapter's dialogs use).
 */
public class VideoFolderFragment extends Fragment implements IMediaFolderListner {

    /**
     * Set in onAttach, which runs before onCreateView, so the adapter is given a non-null value
     * there; onDetach clears it.
     */
    private OnListFragmentInteractionListener mListener;
    private VideoFolderRecyclerViewAdapter mAdapter;
    /**
     * Replaced after a permission grant; the old thread is told to stop before its replacement
     * starts.
     */
    private MediaFolderThraed mMediaFolderThread;
    private View mProgressView;
    private View mNoVideosView;

    public VideoFolderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_folder_list, container, false);
        mProgressView = view.findViewById(R.id.progress);
        mNoVideosView = view.findViewById(R.id.txt_no_videos);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
        mAdapter = new VideoFolderRecyclerViewAdapter(mListener);
        recyclerView.setAdapter(mAdapter);

        ArrayList<MediaFolder> cachedFolders = MediaUtility.getCachedFolderData();
        // Cached folders are shown as partial, so the progress view stays up until the scan sends
        // its final result.
        if (cachedFolders != null) {
            showFolderData(cachedFolders, true);
        }
        // The flag is true exactly when cached folders were shown; the rescan after a permission
        // grant always passes true.
        mMediaFolderThread = new MediaFolderThraed(this, cachedFolders != null);
        mMediaFolderThread.start();
        // Without the storage permission the scan finds nothing: it is asked for, and once given
        // the scan runs again.
        if (!PermissionUtility.hasPermission(getActivity())) {
            // This is the fragment's own requestPermissions, so the answer comes to this
            // fragment's onRequestPermissionsResult rather than the activity's.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionUtility.REQUEST_CODE);
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is asked, so only the first result is read; an empty result array,
        // as from a cancelled request, restarts nothing.
        if (requestCode == PermissionUtility.REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mMediaFolderThread.stopThraed();
            mMediaFolderThread = new MediaFolderThraed(this, true);
            mMediaFolderThread.start();
        }
    }

    @Override
    public void onDestroyView() {
        // The thread is stopped before the views go; a result that still arrives after detach is
        // dropped by the null-activity check in setFolderData.
        mMediaFolderThread.stopThraed();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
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
     * Called from the scan thread, so the list is changed on the UI thread.
     */
    @Override
    public void setFolderData(final ArrayList<MediaFolder> inFolderData, final boolean isPartialResult) {
        // getActivity is null once the fragment is detached, and the result is then dropped.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFolderData(inFolderData, isPartialResult);
                }
            });
        }
    }

    private void showFolderData(ArrayList<MediaFolder> inFolderData, boolean isPartialResult) {
        // A null list keeps the adapter's current folders, yet a final null result still hides the
        // progress view and sets the hint from the current count.
        if (inFolderData != null) {
            mAdapter.setMediaFolderData(inFolderData);
            mAdapter.notifyDataSetChanged();
        }
        if (!isPartialResult) {
            mProgressView.setVisibility(View.GONE);
            // For example, a final result with 0 folders shows the no-videos hint, and 4 folders
            // hides it.
            mNoVideosView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Drops the videos deleted inside one folder; a folder left empty leaves the list.
     */
    public void updateMediaFolder(MediaFolder inMediaFolder, ArrayList<VideoFile> inDeletedVideos) {
        mAdapter.updateMediaFolder(inMediaFolder, inDeletedVideos);
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(MediaFolder item);
    }
}
