/*
 * Compares with explicit tests instead of subtracting the long times, which could overflow an int.
 */
package com.drarinor.videodownloader.media;

import com.drarinor.videodownloader.entity.VideoFile;

import java.util.Comparator;

/**
 * Orders videos newest first by their last-modified time.
 */
public class MediaFileComparer implements Comparator<VideoFile> {
    @Override
    public int compare(VideoFile lhs, VideoFile rhs) {
        long lhsTime = lhs.getLastModified();
        long rhsTime = rhs.getLastModified();
        // For example, lhs 100 and rhs 200 gives 1, so lhs sorts after rhs.
        return lhsTime < rhsTime ? 1 : (lhsTime == rhsTime ? 0 : -1);
    }
}
