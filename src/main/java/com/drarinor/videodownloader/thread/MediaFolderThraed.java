/*
 * Scans for video on its own thread and reports to one of two listener kinds, depending on which
 * constructor built it. run asks MediaUtility for media folders or for video files and passes this
 * object as the IPartialResult, so the scan can call onVideoObtained with interim lists. Interim
 * lists are sorted and pushed with the flag true, and the final list from run goes out with false.
 * stopThraed clears only the folder listener; for a folder-built thread this leaves both listeners
 * null, so onVideoObtained returns false.
 */
package com.drarinor.videodownloader.thread;

import com.drarinor.videodownloader.HDVideoPlayerApplication;
import com.drarinor.videodownloader.entity.VideoFile;
import com.drarinor.videodownloader.interfaces.IMediaFolderListner;
import com.drarinor.videodownloader.interfaces.IVideosFoundListner;
import com.drarinor.videodownloader.media.IPartialResult;
import com.drarinor.videodownloader.media.MediaFileComparer;
import com.drarinor.videodownloader.media.MediaUtility;

import java.util.ArrayList;
import java.util.Collections;

public class MediaFolderThraed extends Thread implements IPartialResult {

    /**
     * volatile because stopThraed may clear it from another thread while run and onVideoObtained
     * read it.
     */
    private volatile IMediaFolderListner mMediaFragment;
    private IVideosFoundListner mVideoListListner;
    private boolean mIsCachPresent;
    /**
     * Time of the last pushed partial result; starting at 0 lets the first interim call through at
     * once.
     */
    long prevTime = 0;

    public MediaFolderThraed(IMediaFolderListner inMediaFragment, boolean isCachPresent) {
        this.mMediaFragment = inMediaFragment;
        this.mIsCachPresent = isCachPresent;
    }

    public MediaFolderThraed(IVideosFoundListner inMediaFragment, boolean isCachPresent) {
        this.mVideoListListner = inMediaFragment;
        this.mIsCachPresent = isCachPresent;
    }

    @Override
    public void run() {
        // Copied to a local so a concurrent stopThraed cannot null the field between the check and
        // the call.
        IMediaFolderListner mediaFragment = mMediaFragment;
        if (mediaFragment != null)
            mediaFragment.setFolderData(MediaUtility.getMediaFolders(HDVideoPlayerApplication.getContext(), this), false);

        if (mVideoListListner != null) {
            mVideoListListner.onVideoList(MediaUtility.getVideoFiles(HDVideoPlayerApplication.getContext(), this), false);
        }
    }

    @Override
    public boolean onVideoObtained(ArrayList<VideoFile> mediaToScan) {
        boolean isContinue = true;

        long time = System.currentTimeMillis();
        // Returns true whenever a listener remains, even when the throttle skips a push: with
        // prevTime 1000, a call at 1400 is skipped, while one at 1600 pushes and sets prevTime to
        // 1600.
        if (mMediaFragment == null && mVideoListListner == null) {
            isContinue = false;
        } else if (!mIsCachPresent && prevTime + 500 < time) {
            // Partial results are pushed at most every 500 ms, and only when there is no cache
            prevTime = time;
            if (mediaToScan != null) {
                // Sorts the caller's list in place before either listener sees it.
                Collections.sort(mediaToScan, new MediaFileComparer());

                if (mVideoListListner != null) {
                    mVideoListListner.onVideoList(mediaToScan, true);
                }

                // Read once, as stopThraed may clear the field from the UI thread meanwhile.
                IMediaFolderListner mediaFragment = mMediaFragment;
                if (mediaFragment != null) {
                    // Folder data here is built from the interim video list rather than from a
                    // fresh folder scan.
                    mediaFragment.setFolderData(MediaUtility.getVideoFolders(mediaToScan), true);
                }

            }
        }

        return isContinue;
    }

    public void stopThraed() {
        mMediaFragment = null;
    }
}
