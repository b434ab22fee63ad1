package com.drarinor.downloaderlib.entity;

/**
 * Size of a media URL, as its server's headers give it; -1 when unknown.
 */
public class MediaMetaInfo
{
    public final long mSize;

    public MediaMetaInfo(long inSize)
    {
        mSize = inSize;
    }
}
