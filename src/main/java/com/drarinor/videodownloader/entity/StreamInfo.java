package com.drarinor.videodownloader.entity;

/**
 * A stream the user saved: its id (the URL's hash), name and URL.
 */
public class StreamInfo {
    private int mId;
    private String mName;
    private String mUrl;

    public StreamInfo(int inId, String inName, String inUrl) {
        mId = inId;
        mName = inName;
        mUrl = inUrl;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }
}
