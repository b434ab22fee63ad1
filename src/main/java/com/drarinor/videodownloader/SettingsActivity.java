package com.drarinor.videodownloader;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. Its keys are the ones DownloadPrefrence and Settings read from the default
 * SharedPreferences; its password entry opens LoginActivity.
 */
public class SettingsActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
