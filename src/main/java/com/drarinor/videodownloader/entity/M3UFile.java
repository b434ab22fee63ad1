/*
 * Immutable value holding a file's name, path and last-modified time, all set once in the
 * constructor and read through getters.
 */
package com.drarinor.videodownloader.entity;

public class M3UFile {
    private String mName;
    private String mPath;
    private long mLastModified;

    public M3UFile(String inName, String inPath, long inLastModified) {
        mName = inName;
        mPath = inPath;
        mLastModified = inLastModified;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public long getLastModified() {
        return mLastModified;
    }

}
