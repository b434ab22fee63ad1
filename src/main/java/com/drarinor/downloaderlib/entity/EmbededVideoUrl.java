package com.drarinor.downloaderlib.entity;

import com.drarinor.downloaderlib.utils.Utility;

/**
 * A video url found in a page, with its file name and, once known, its size text.
 */
public class EmbededVideoUrl
{
    private final String mUrl;
    private final String mName;
    private String mSizeStr;

    public EmbededVideoUrl(String inUrl, String inName)
    {
        mUrl = inUrl;
        mName = inName;
    }

    public String getmUrl()
    {
        return mUrl;
    }

    public String getmName()
    {
        return mName;
    }

    /**
     * Null until a meta info with a known size is set.
     */
    public String getmSizeStr()
    {
        return mSizeStr;
    }

    public void setMediaInfo(MediaMetaInfo inMediaInfo)
    {
        if (inMediaInfo != null && inMediaInfo.mSize > 0)
        {
            mSizeStr = Utility.formatBytes(inMediaInfo.mSize);
        }
    }
}
