/*
 * Remembers playback positions per video path in a static in-memory map, so they last only as long
 * as the process. Positions are written and read only while Settings.isResumeLastPlayed is on, but
 * removal works regardless. A folder plus an index within its video list picks the path, and
 * out-of-range or failing lookups are swallowed.
 */
package com.drarinor.videodownloader.media;

import com.drarinor.videodownloader.entity.MediaFolder;
import com.drarinor.videodownloader.entity.VideoFile;
import com.drarinor.videodownloader.utils.Settings;
import com.google.android.exoplayer2.C;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoCacheUtils {

    // Marker for "no resume position stored"
    private static final long TIME_UNSET = C.TIME_UNSET;

    public static MediaFolder smCurMediaItem = null;
    /**
     * Created on first store; null means nothing has been saved yet.
     */
    public static HashMap<String, Long> mVideoResumePos = null;

    public static void setMediaPosition(MediaFolder inCurVideoFolder, int inResumeWindow, long inResumePosition) {
        try {
            if (Settings.isResumeLastPlayed()) {
                if (inCurVideoFolder != null) {
                    ArrayList<VideoFile> videoList = inCurVideoFolder.getVideoList();
                    if (videoList != null) {
                        // Only an upper bound is checked; a negative index throws inside the try,
                        // so nothing is stored.
                        if (inResumeWindow < videoList.size()) {
                            putResumePos(videoList.get(inResumeWindow).getPath(), inResumePosition);
                        }
                    }
                }

            }

        } catch (Exception e) {

        }
    }

    private static void putResumePos(String path, long inResumePosition) {
        try {
            if (mVideoResumePos == null) {
                mVideoResumePos = new HashMap<>();
            }
            // A later save for the same path replaces the earlier position.
            mVideoResumePos.put(path, new Long(inResumePosition));
        } catch (Exception e) {

        }
    }

    private static long getResumePos(String path) {
        // Gives TIME_UNSET when the setting is off, nothing has been stored, or the path has no
        // entry.
        if (Settings.isResumeLastPlayed() && mVideoResumePos != null) {
            Long resumePos = mVideoResumePos.get(path);
            if (resumePos != null) {
                return resumePos.longValue();
            }
        }
        return TIME_UNSET;
    }


    /**
     * A bad index or null list throws inside the try and also yields TIME_UNSET.
     */
    public static long getResumePos(ArrayList<VideoFile> videoList,int curPostion) {
        try {
            if (Settings.isResumeLastPlayed()) {
                return getResumePos(videoList.get(curPostion).getPath());
            }
        } catch (Exception e) {

        }
        return TIME_UNSET;
    }

    /**
     * Clears the stored position without checking the resume setting, so entries can be dropped
     * even while resuming is switched off.
     */
    public static void resetResumePos(MediaFolder inCurVideoFolder, int inResumeWindow) {
        try {

            if (inCurVideoFolder != null) {
                ArrayList<VideoFile> videoList = inCurVideoFolder.getVideoList();
                if (videoList != null) {
                    if (inResumeWindow < videoList.size()) {
                        removeResumePos(videoList.get(inResumeWindow).getPath());
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    public static void removeResumePos(String path) {
        try {
            if (mVideoResumePos != null) {
                mVideoResumePos.remove(path);
            }
        } catch (Exception e) {

        }
    }

}
