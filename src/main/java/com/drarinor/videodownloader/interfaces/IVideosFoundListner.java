package com.drarinor.videodownloader.interfaces;

import com.drarinor.videodownloader.entity.VideoFile;

import java.util.ArrayList;

/**
 * Receives the videos of a storage scan: true for a partial result while scanning, false for the
 * final one.
 */
public interface IVideosFoundListner {
    void onVideoList(ArrayList<VideoFile> inVideoList, boolean isPartialResult);
}
