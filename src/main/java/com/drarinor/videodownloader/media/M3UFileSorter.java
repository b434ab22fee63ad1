package com.drarinor.videodownloader.media;

import com.drarinor.videodownloader.entity.M3UFile;

import java.util.Comparator;

/**
 * Orders playlist files newest first by their last-modified time.
 */
public class M3UFileSorter implements Comparator<M3UFile> {
    @Override
    public int compare(M3UFile lhs, M3UFile rhs) {
        long lhsTime = lhs.getLastModified();
        long rhsTime = rhs.getLastModified();
        return lhsTime < rhsTime ? 1 : (lhsTime == rhsTime ? 0 : -1);
    }
}
