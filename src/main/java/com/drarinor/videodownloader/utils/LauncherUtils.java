package com.drarinor.videodownloader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Helpers for opening other apps. For the folder picker and browsers see
 * com.drarinor.downloaderlib.utils.LauncherUtils.
 */
public class LauncherUtils {

    public static boolean isPackageInstalled(Context inContext, String inPackageName) {
        try {
            inContext.getPackageManager().getPackageInfo(inPackageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts inClassName of inPackageName with the URL in the extra inKeyToSendUrl. A failure to
     * start it, such as a class that is not there, is swallowed.
     */
    public static void launchApplication(Activity inActivity, String inPackageName, String inClassName, String inUrl, String inKeyToSendUrl) {
        try {
            Intent intent = new Intent();
            intent.setClassName(inPackageName, inClassName);
            intent.putExtra(inKeyToSendUrl, inUrl);
            inActivity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the package installer on the APK at inApkUri, e.g. "file:///sdcard/app.apk". A failure
     * to start it is swallowed.
     */
    public static void installAPK(Activity inActivity, String inApkUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(inApkUri), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inActivity.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
