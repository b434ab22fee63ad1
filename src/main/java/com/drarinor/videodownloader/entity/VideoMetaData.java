/*
 * Holds three preformatted display strings (duration, dimensions and file size), set in the
 * constructor and returned unchanged by the getters. No parsing or formatting happens here.
 */
package com.drarinor.videodownloader.entity;

/**
 * Display texts read from one video file's metadata.
 */
public class VideoMetaData {
    private String mVideoDuration;
    private String mVideoDimension;
    private String mFileSize;

    public VideoMetaData(String inVideoDuration, String inTitle, String inMimeType, String inVideoDimension, String inFileSize) {
        mVideoDuration = inVideoDuration;
        mVideoDimension = inVideoDimension;
        mFileSize = inFileSize;
    }

    public String getVideoDuration() {
        return mVideoDuration;
    }

    public String getVideoDimension() {
        return mVideoDimension;
    }

    public String getFileSize() {
        return mFileSize;
    }
}
