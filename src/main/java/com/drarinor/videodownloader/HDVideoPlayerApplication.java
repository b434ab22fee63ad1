/*
 * Gives the downloader library the application context when the process starts, then exposes
 * static pass-throughs for that context and for the library's default string preferences.
 */
package com.drarinor.videodownloader;

import android.app.Application;
import android.content.Context;

import com.drarinor.downloaderlib.DownloadApplication;

/**
 * The application: hands its context to the downloader library, whose default preferences it
 * also uses.
 */
public class HDVideoPlayerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext below reads back exactly what is set here.
        DownloadApplication.setContext(this);
    }

    public static Context getContext() {
        return DownloadApplication.getContext();
    }

    public static String getStringPref(String inPrefKey) {
        return DownloadApplication.getStringInDefaultPref(inPrefKey);
    }

    public static void storeInDefaultPref(String inStringKey, String inStringData) {
        DownloadApplication.storeInDefaultPref(inStringKey, inStringData);
    }
}
