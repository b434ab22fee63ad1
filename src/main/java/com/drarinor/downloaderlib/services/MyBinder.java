package com.drarinor.downloaderlib.services;

import android.os.Binder;

/**
 * What DownloaderService returns to its bound clients: the service itself.
 */
public class MyBinder extends Binder
{
    private final DownloaderService mService;

    public MyBinder(DownloaderService inService)
    {
        mService = inService;
    }

    public DownloaderService getService()
    {
        return mService;
    }
}
