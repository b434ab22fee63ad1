package com.drarinor.videodownloader.interfaces;

import com.drarinor.videodownloader.entity.MediaFolder;

import java.util.ArrayList;

/**
 * Receives video folders from a storage scan: true for a partial result while scanning, false for
 * the final one.
 */
public interface IMediaFolderListner {
    void setFolderData(ArrayList<MediaFolder> inFolderData, boolean isPartialResult);
}
