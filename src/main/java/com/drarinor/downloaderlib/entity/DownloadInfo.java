package com.drarinor.downloaderlib.entity;

/**
 * One block of a download: its inclusive byte range and the bytes of it written so far.
 */
public class DownloadInfo
{
    public long mStartByte;
    public long mEndByte;
    public long mDownloadedSize;

    public DownloadInfo(int inBlockNo, long inStartByte, long inEndByte)
    {
        mStartByte = inStartByte;
        mEndByte = inEndByte;
    }

    public void setProgress(int inLength)
    {
        mDownloadedSize += inLength;
    }
}
