/*
 * Holds one process-wide Context in a static field and uses it to reach a private
 * SharedPreferences file for string key/value storage. setContext always overwrites the stored
 * context, while setContextFromService only fills it when it is empty, so a context set first is
 * not replaced by a service. The preference helpers need a context to have been set first.
 */
package com.drarinor.downloaderlib;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloadApplication  {

    private static final String DOWNLODER_APP_DEFAULT_PREF = "DOWNLODER_APP_DEFAULT_PREF"; //$NON-NLS-1$
    private static Context context;
    protected String userAgent;

    public static SharedPreferences getDefaultPref() {
        // Needs a context to have been set, because it calls straight through the static field
        // with no null check.
        return context.getSharedPreferences(DOWNLODER_APP_DEFAULT_PREF, Context.MODE_PRIVATE);
    }

    public static void setContextFromService(Context service) {
        // Only takes the service context when none has been set yet
        if(context==null) {
            context=service;
        }
    }

    public static void setContext(Context application)
    {
        context = application;
    }
    public static Context getContext() {
        Context returnContext=null;
        if(context!=null)
        {
            // Returns the application context of whatever was stored, not the stored context
            // itself, so an Activity or Service passed in is never handed back.
            returnContext= DownloadApplication.context.getApplicationContext();
        }

        return returnContext;
    }

    public static void storeInDefaultPref(String inStringKey, String inStringData) {
        // apply() commits the change in memory at once and writes it to disk in the background.
        getDefaultPref().edit().putString(inStringKey, inStringData).apply();
    }
    public static String getStringInDefaultPref(String inPrefKey) {
        // Gives null when the key has never been stored.
        return getDefaultPref().getString(inPrefKey, null);

    }
}
