package com.drarinor.downloaderlib.entity;

/**
 * Size and content type of a media URL, as its server's headers give them; size -1 when unknown.
 */
public class MediaMetaInfo
{
    public final long mSize;
    public final String mContentType;

    public MediaMetaInfo(long inSize, String inContentType)
    {
        mSize = inSize;
        mContentType = inContentType;
    }
}
