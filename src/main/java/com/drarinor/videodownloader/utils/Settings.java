package com.drarinor.videodownloader.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drarinor.videodownloader.HDVideoPlayerApplication;

/**
 * Player settings, kept in the application's default SharedPreferences (where the settings screen
 * and DownloadPrefrence also keep theirs).
 */
public class Settings {
    /**
     * boolean, default false: scan folders that hold a ".nomedia" file too.
     */
    public static final String KEY_INCLUDE_NO_MEDIA = "switch_pref_include_nomedia";
    /**
     * boolean, default true: resume a video where it was left.
     */
    public static final String KEY_RESUME_LAST_PLAYED = "switch_pref_resume_last_played";
    /**
     * String, absent when no password is set: the password asked for at start.
     */
    public static final String KEY_LOGIN_PASSWORD = "pref_login_password";

    public static boolean isIncludeNoMedia() {
        return getDefaultPref().getBoolean(KEY_INCLUDE_NO_MEDIA, false);
    }

    public static boolean isResumeLastPlayed() {
        return getDefaultPref().getBoolean(KEY_RESUME_LAST_PLAYED, true);
    }

    /**
     * Returns null when no password has been set.
     */
    public static String getLoginPassword() {
        return getDefaultPref().getString(KEY_LOGIN_PASSWORD, null);
    }

    public static void setLoginPassword(String inPassword) {
        getDefaultPref().edit().putString(KEY_LOGIN_PASSWORD, inPassword).apply();
    }

    private static SharedPreferences getDefaultPref() {
        return PreferenceManager.getDefaultSharedPreferences(HDVideoPlayerApplication.getContext());
    }
}
