/*
 * Contract the hosting activity fulfils for the download screens: it opens a browser for a URL,
 * hands out the download service, supplies list data to a download fragment and receives view
 * clicks. The constants name the notification target activity, an intent extra key for the current
 * tab, a browser request code and the download tab index.
 */
package com.drarinor.downloaderlib;

import android.view.View;

import com.drarinor.downloaderlib.fragments.DownloadItemFragment;
import com.drarinor.downloaderlib.services.DownloaderService;

public interface MainDownloadTabbedActivity {

    String NOTIFICATION_PACKAGE_NAME = "com.drarinor.videodownloader"; //$NON-NLS-1$
    /**
     * Built from the package name: "com.drarinor.videodownloader.DownloaderMainActivity".
     */
    String NOTIFICATION_CLASSNAME = NOTIFICATION_PACKAGE_NAME+".DownloaderMainActivity"; //$NON-NLS-1$
    String INT_EXTRA_CUR_TAB = "INT_EXTRA_CUR_TAB"; //$NON-NLS-1$
    int REQUEST_CODE_BROWSER_ACTIVITY = 100;
    void startBrowserActity(String url);
    int DOWNLOAD_FRAGMENT = 2;
    DownloaderService getmDownloadService();

    void setListData(DownloadItemFragment fragment);
    void onClick(View v);



}
