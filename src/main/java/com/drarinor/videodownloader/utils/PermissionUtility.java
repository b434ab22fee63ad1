package com.drarinor.videodownloader.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The storage permission needed to save downloads. The answer comes to the activity's
 * onRequestPermissionsResult with REQUEST_CODE.
 */
public class PermissionUtility {
    public static final int REQUEST_CODE = 1001;

    public static boolean hasPermission(Activity inActivity) {
        return ContextCompat.checkSelfPermission(inActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity inActivity) {
        ActivityCompat.requestPermissions(inActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }
}
