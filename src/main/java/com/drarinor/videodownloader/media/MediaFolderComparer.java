/*
 * Compares with explicit tests instead of subtracting the long times, which could overflow an int.
 */
package com.drarinor.videodownloader.media;

import com.drarinor.videodownloader.entity.MediaFolder;

import java.util.Comparator;

/**
 * Orders folders newest first by their last-modified time.
 */
public class MediaFolderComparer implements Comparator<MediaFolder> {
    @Override
    public int compare(MediaFolder lhs, MediaFolder rhs) {
        long lhsTime = lhs.getLastModified();
        long rhsTime = rhs.getLastModified();
        // For example, lhs 500 and rhs 300 gives -1, so lhs sorts first.
        return lhsTime < rhsTime ? 1 : (lhsTime == rhsTime ? 0 : -1);
    }
}
