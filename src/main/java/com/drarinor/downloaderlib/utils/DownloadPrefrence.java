/*
 * Reads and writes the app's download settings in the default SharedPreferences of the application
 * context, with a fallback for each missing value. Numeric settings are stored as strings and
 * parsed through Utility.getInt, with a fallback of 4.
 */
package com.drarinor.downloaderlib.utils;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.drarinor.downloaderlib.DownloadApplication;

public class DownloadPrefrence {
    private static final String VIDEO_DOWNLOADER = "/Download/VideoDownloader";
    private static final String DOWNLOAD_LOCATION = "download_location";

    public static String getDownloadLocation() {
        // Falls back to a VideoDownloader folder inside Download on primary external storage.
        return (getDefaultPref().getString(DOWNLOAD_LOCATION, Environment.getExternalStorageDirectory().getAbsolutePath() + VIDEO_DOWNLOADER));
    }


    public static void setDownloadLocation(String inLocation) {
        // A null location is ignored. apply writes in the background, but later reads already see
        // the new value.
        if (inLocation != null) {
            PreferenceManager.getDefaultSharedPreferences(DownloadApplication.getContext()).edit().putString(DOWNLOAD_LOCATION, inLocation).apply();
        }
    }

    public static int getMaxSimultaneousDownloads() {
        return (Utility.getInt(getDefaultPref().getString("list_pref_max_simultaneous_downloads", "4"), 4));
    }

    public static boolean isAutoResumeDownload() {
        return (getDefaultPref().getBoolean("switch_pref_auto_resume", true));
    }

    public static boolean isNotificationEnabled() {
        return (getDefaultPref().getBoolean("switch_pref_show_notification", true));
    }

    public static boolean isJavascriptEnabled() {
        return (getDefaultPref().getBoolean("switch_pref_javascript_enabled", true));
    }

    public static String getBrowserUserAgent() {
        return (getDefaultPref().getString("list_pref_browser_useragent", "Default"));
    }

    /**
     * Every getter reads through here; setDownloadLocation opens the same preferences directly.
     */
    private static SharedPreferences getDefaultPref() {
        return PreferenceManager.getDefaultSharedPreferences(DownloadApplication.getContext());
    }

    public static int getThreadCount() {
        return (Utility.getInt(getDefaultPref().getString("list_downloading_thread_count", "4"), 4));
    }
}
