/*
 * Groups a folder's videos for display. It holds the folder name and the VideoFile list, plus a
 * thumbnail path from the first entry that has a path and a parent from the first entry. It also
 * caches a count with a "N Video"/"N Videos" label. The constructor and setVideoList recompute the
 * count and label through setNoOfVideos, while getNoOfVideosTxt computes them lazily or when
 * forced. Two folders are equal when their names match, and their parents too when both parents
 * are known.
 */
package com.drarinor.videodownloader.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaFolder implements Serializable {
    private String mParent;
    private int mNoOfVideos;
    private String mVideoFolderName ;
    private String mNoOfVideosTxt;
    private String mThumbPath;
    private ArrayList<VideoFile> mVideoList;
    /**
     * Fixed at construction; setVideoList leaves it unchanged.
     */
    private final long mLastModified;

    public MediaFolder(String key,ArrayList<VideoFile> videoList,long lastModified) {
        this.mThumbPath = getFirstVideoPath(videoList);
        this.mVideoFolderName = key;
        this.mVideoList = videoList;
        this.mLastModified = lastModified;
        setNoOfVideos();
    }

    public String getParent() {
        return mParent;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public int getNoOfVideos() {
        return mNoOfVideos;
    }

    /**
     * Skips null entries and entries whose path is null, and returns null for a null or empty list
     * or one with no usable path. For example, [null, a.mp4] gives the path of a.mp4.
     */
    private String getFirstVideoPath(ArrayList<VideoFile> videoFiles) {
        String thumPath = null;
        if (videoFiles != null && thumPath ==null) {
            for (int index = 0; index < videoFiles.size(); index++) {
                VideoFile curVideoFile = videoFiles.get(index);
                if (curVideoFile != null && curVideoFile.getPath()!=null) {
                    return curVideoFile.getPath();
                }
            }
        }
        return thumPath;
    }

    public ArrayList<VideoFile> getVideoList() {
        return mVideoList;
    }

    /**
     * A null list is ignored and the old one kept. The thumbnail path is not recomputed, so
     * getPath still reflects the constructor's list.
     */
    public void setVideoList(ArrayList<VideoFile> inVideoFiles)
    {
        if(inVideoFiles != null)
        {
            mVideoList = inVideoFiles;
            getNoOfVideosTxt(true );
            setNoOfVideos();
        }
    }

    public String getVideoFolderName() {
        return mVideoFolderName;
    }

    public String getNoOfVideosTxt(boolean inForceCompute) {
        // Without forcing, a label that is already set is reused. Forcing reads size()
        // unconditionally, so it requires a non-null list. A count of 1 gives "1 Video" and 0
        // gives "0 Videos".
        if ((mNoOfVideosTxt == null && mVideoList != null )|| inForceCompute)
        {
            int videoCount = mVideoList.size();
            this.mNoOfVideos = videoCount;
            if (videoCount == 1)
            {
                StringBuilder sb = new StringBuilder();
                sb.append(videoCount);
                sb.append(" Video");
                this.mNoOfVideosTxt = sb.toString();
            }
            else
            {
                StringBuilder sb = new StringBuilder();
                sb.append(videoCount);
                sb.append(" Videos");
                this.mNoOfVideosTxt = sb.toString();
            }
        }
        return mNoOfVideosTxt;
    }

    @Override
    public boolean equals(Object object) {
        try
        {
            if (object instanceof MediaFolder)
            {
                MediaFolder mediaFolder = (MediaFolder) object;
                if (mediaFolder.getVideoFolderName() != null && this.mVideoFolderName != null && mediaFolder.getVideoFolderName().equals(this.mVideoFolderName))
                {
                    // A missing parent on either side counts as a match, so same-named folders are
                    // equal unless both parents are known and differ.
                    if(mediaFolder.getParent() == null || this.mParent == null)
                        return true;
                    if (mediaFolder.getParent().equals(this.mParent))
                        return true;
                }
            }
        }
        catch(Exception ex) {}
        // Any other case falls back to Object identity.
        return super.equals(object);
    }

    public String getPath() {
        return this.mThumbPath;
    }

    public void setNoOfVideos()
    {
        try
        {
            // The parent is taken once from the first video and kept through later list changes.
            if(mParent == null)
            {
                if (mVideoList != null && mVideoList.size() > 0)
                {
                    VideoFile firstVideo = mVideoList.get(0);
                    this.mParent = firstVideo.getParent();
                }
            }

            // A null or empty list leaves the previous count and label untouched.
            if(mVideoList != null && mVideoList.size() > 0)
            {
                int videoCount = mVideoList.size();
                this.mNoOfVideos = videoCount;
                if (videoCount == 1)
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append(videoCount);
                    sb.append(" Video");
                    this.mNoOfVideosTxt = sb.toString();
                }
                else
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append(videoCount);
                    sb.append(" Videos");
                    this.mNoOfVideosTxt = sb.toString();
                }
            }
        }
        catch(Exception ex)
        {
        }
    }
}
