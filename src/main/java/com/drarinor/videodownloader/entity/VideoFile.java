/*
 * Describes one video by name, path, parent, subtitle path, size and modification time, all set
 * once in the constructor with no setters. Being Serializable lets it travel in Intent extras, as
 * the activities do. Equality and hashing use only the path, so list lookups such as indexOf match
 * a video by its location, whatever its other fields hold.
 */
package com.drarinor.videodownloader.entity;

import java.io.Serializable;

/**
 * One video found on storage. Two VideoFiles are equal when their paths are equal.
 */
public class VideoFile implements Serializable {
    private String mName;
    private String mPath;
    private String mParent;
    /**
     * PlayerActivity skips subtitles when this is null or has an extension it does not recognise.
     */
    private String mSubTitlePath;
    private long mSize;
    private long mLastModified;

    public VideoFile(String inName, String inPath, String inParent, String inSubTitlePath, long inSize, long inLastModified) {
        mName = inName;
        mPath = inPath;
        mParent = inParent;
        mSubTitlePath = inSubTitlePath;
        mSize = inSize;
        mLastModified = inLastModified;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public String getParent() {
        return mParent;
    }

    public String getSubTitlePath() {
        return mSubTitlePath;
    }

    public long getSize() {
        return mSize;
    }

    public long getLastModified() {
        return mLastModified;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof VideoFile) {
            String path = ((VideoFile) object).getPath();
            // Two VideoFiles that both have a null path also count as equal.
            return mPath != null ? mPath.equals(path) : path == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null path hashes to 0, which keeps the hash consistent with equals.
        return mPath != null ? mPath.hashCode() : 0;
    }
}
