/*
 * Holds the player config fields PlayerConfig fills in, and offers one static entry point that
 * refreshes that config off the calling thread. The constructor only stores its arguments;
 * downloadPlayerConfig asks PlayerConfig whether a refresh is due and, if so, runs PlayerConfig's
 * download on a new thread.
 */
package com.drarinor.downloaderlib.entity;

import com.drarinor.downloaderlib.utils.PlayerConfig;

import java.util.ArrayList;

/**
 * The player config as PlayerConfig parses it from the config server's file.
 */
public class ConfigData
{
    public final ArrayList<String> mDownloadedVideoPlayer;
    public final ArrayList<String> mPreviewVideoPlayer;
    public final ArrayList<String> mSpecialSearchKeys;
    public final UpdateInfo mUpdateInfo;
    public final YoutubeDownloadAppData mYoutubeDoanloadAppData;
    public final String mInstallDialogTitle;
    public final String mInstallDialogDescription;
    public final String mMarketBaseUrl;
    public final String mSearchBaseUrl;
    public final ArrayList<String> mExternalDownloader;
    public final String mDefaultSearchUrl;
    public final String mStringToAttach;

    /**
     * Each argument is stored by reference without checks, so any may be null and the lists stay
     * shared with whoever built them.
     */
    public ConfigData(ArrayList<String> inDownloadedVideoPlayer, ArrayList<String> inPreviewVideoPlayer,
                      ArrayList<String> inSpecialSearchKeys, UpdateInfo inUpdateInfo,
                      YoutubeDownloadAppData inYoutubeData, String inInstallDialogTitle,
                      String inInstallDialogDescription, String inMarketBaseUrl, String inSearchBaseUrl,
                      ArrayList<String> inExternalDownloader, String inDefaultSearchUrl, String inStringToAttach)
    {
        mDownloadedVideoPlayer = inDownloadedVideoPlayer;
        mPreviewVideoPlayer = inPreviewVideoPlayer;
        mSpecialSearchKeys = inSpecialSearchKeys;
        mUpdateInfo = inUpdateInfo;
        mYoutubeDoanloadAppData = inYoutubeData;
        mInstallDialogTitle = inInstallDialogTitle;
        mInstallDialogDescription = inInstallDialogDescription;
        mMarketBaseUrl = inMarketBaseUrl;
        mSearchBaseUrl = inSearchBaseUrl;
        mExternalDownloader = inExternalDownloader;
        mDefaultSearchUrl = inDefaultSearchUrl;
        mStringToAttach = inStringToAttach;
    }

    /**
     * Refreshes the stored config from the server on a background thread, at most once an hour.
     */
    public static void downloadPlayerConfig()
    {
        // The due-check runs on the caller's thread; only the download itself moves to the
        // background, so the caller does not wait for it.
        if (PlayerConfig.shouldRefreshPlayerConfig())
        {
            // No reference to the thread is kept, so callers cannot join, cancel or learn the
            // outcome of this refresh.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    PlayerConfig.downloadPlayerConfig();
                }
            }).start();
        }
    }
}
