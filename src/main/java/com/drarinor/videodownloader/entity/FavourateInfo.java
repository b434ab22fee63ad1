/*
 * Immutable record of a favourite or history entry: an id, a display name, thumbnail and media
 * URLs, a time used for ordering, and a subtitle path. CommentsDataSource builds these from
 * database rows and writes their fields back.
 */
package com.drarinor.videodownloader.entity;

public class FavourateInfo {
    private int mId;
    private String mName;
    private String mThumbUrl;
    private String mUrl;
    private long mInsertedTime;
    private String mSubTitlepath;

    public FavourateInfo(int inId, String inName, String inThumbUrl, String inUrl, long inInsertedTime,String inSubTitlepath)
    {
        mId = inId;
        mName = inName;
        mThumbUrl = inThumbUrl;
        mUrl = inUrl;
        mInsertedTime = inInsertedTime;
        mSubTitlepath = inSubTitlepath;
    }

    /**
     * The id is the path's String.hashCode, so the same path always maps to the same row and
     * re-adding it refreshes the time instead of adding a duplicate. The path serves as both
     * thumbnail and URL. Returns null if reading curItem throws, including when curItem is null.
     */
    public static FavourateInfo getFavItem(VideoFile curItem)
    {
        FavourateInfo fav = null;
        try
        {
            fav = new FavourateInfo(curItem.getPath().hashCode(),
                    curItem.getName(),
                    curItem.getPath(),
                    curItem.getPath(),
                    System.currentTimeMillis(),
                    curItem.getSubTitlePath());
        }
        catch(Exception ex)
        {}

        return fav;
    }
    public int getId() {
        return mId;
    }
    public String getName() {
        return mName;
    }
    public String getThumbUrl() {
        return mThumbUrl;
    }
    public String getUrl() {
        return mUrl;
    }
    public long getInsertedTime() {
        return mInsertedTime;
    }

    public String getSubTitlePath() {
        return mSubTitlepath;
    }

}
