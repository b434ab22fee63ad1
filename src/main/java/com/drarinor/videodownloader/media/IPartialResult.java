package com.drarinor.videodownloader.media;

import com.drarinor.videodownloader.entity.VideoFile;

import java.util.ArrayList;

/**
 * Told of the videos found so far during a scan. Returning false stops the scan.
 */
public interface IPartialResult {
    boolean onVideoObtained(ArrayList<VideoFile> inMediaToScan);
}
