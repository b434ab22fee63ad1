package com.drarinor.downloaderlib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.TextView;

import com.drarinor.downloaderlib.DownloadApplication;
import com.drarinor.downloaderlib.entity.MediaMetaInfo;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;

/**
 * Static helpers shared by the downloader and the app: parsing, sizes, installed packages, views.
 */
public class Utility {

    /**
     * Returns -1 when the value is missing or not a number, as for a missing content-length.
     */
    public static long getLong(String inValue) {
        try {
            return Long.parseLong(inValue.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static int getInt(String inValue, int inDefault) {
        try {
            return Integer.parseInt(inValue.trim());
        } catch (Exception e) {
            return inDefault;
        }
    }

    /**
     * For example 512 gives "512 B" and 3145728 gives "3.00 MB".
     */
    public static String formatBytes(long inBytes) {
        if (inBytes < 1024) {
            return inBytes + " B";
        }
        int exp = (int) (Math.log(inBytes) / Math.log(1024));
        return String.format(Locale.US, "%.2f %cB", inBytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }

    /**
     * Returns the folder to download into: the given one, or without one the download location
     * with a "video" or "audio" folder after the content type.
     */
    public static String getContentType(String inContentType, String inLocation) {
        if (inLocation != null && !inLocation.trim().isEmpty()) {
            return inLocation;
        }
        String location = DownloadPrefrence.getDownloadLocation();
        if (inContentType != null && inContentType.contains("video")) {
            location += "/video";
        } else if (inContentType != null && inContentType.contains("audio")) {
            location += "/audio";
        }
        return location;
    }

    public static boolean isOnline() {
        try {
            return VolleyUtils.isOnline(DownloadApplication.getContext());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Size of a URL from its server's headers; null when the server does not answer 200.
     */
    public static MediaMetaInfo getMediaMetaInfo(String inUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(inUrl).openConnection();
            conn.setConnectTimeout(VolleyUtils.CONN_TIMEOUT);
            conn.setReadTimeout(VolleyUtils.CONN_TIMEOUT);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return new MediaMetaInfo(getLong(conn.getHeaderField("content-length")));
            }
        } catch (Exception e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    public static boolean checkPackageInstalled(String inPackageName) {
        try {
            DownloadApplication.getContext().getPackageManager().getPackageInfo(inPackageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param inApps package names separated by commas
     * @return true when any of them is installed
     */
    public static boolean checkAppsInstalled(String inApps) {
        if (inApps != null) {
            for (String app : inApps.split(",")) {
                if (!app.trim().isEmpty() && checkPackageInstalled(app.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when this app has been installed for at least inHours hours.
     */
    public static boolean isAppEligibleForFullVersion(int inHours) {
        try {
            Context context = DownloadApplication.getContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return System.currentTimeMillis() - packageInfo.firstInstallTime >= inHours * PlayerConfig.MILLISEC_IN_A_HOUR;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Roots of the removable storages besides the primary one; null when there are none.
     */
    public static HashSet<String> getExternalSdCardPath() {
        HashSet<String> paths = new HashSet<>();
        try {
            File[] dirs = ContextCompat.getExternalFilesDirs(DownloadApplication.getContext(), null);
            for (int i = 1; i < dirs.length; i++) {
                if (dirs[i] != null) {
                    String path = dirs[i].getAbsolutePath();
                    int index = path.indexOf("/Android/data");
                    paths.add(index > 0 ? path.substring(0, index) : path);
                }
            }
        } catch (Exception e) {
        }
        return paths.isEmpty() ? null : paths;
    }

    /**
     * "Movie.MP4" gives "mp4" when lower-cased; a name without a dot gives "".
     */
    public static String getFileExt(String inFileName, boolean isLowerCase) {
        int index = inFileName.lastIndexOf('.');
        String ext = index > -1 ? inFileName.substring(index + 1) : "";
        return isLowerCase ? ext.toLowerCase(Locale.US) : ext;
    }

    public static Drawable getVectorDrawable(Context inContext, int inDrawableId) {
        return AppCompatResources.getDrawable(inContext, inDrawableId);
    }

    /**
     * A null text leaves the view as it is.
     */
    public static void setText(TextView inTextView, String inText) {
        if (inTextView != null && inText != null) {
            inTextView.setText(inText);
        }
    }

    /**
     * A null or empty text hides the view; any other text is shown.
     */
    public static void setTextWithVisibility(TextView inTextView, String inText) {
        if (inTextView != null) {
            if (inText == null || inText.isEmpty()) {
                inTextView.setVisibility(View.GONE);
            } else {
                inTextView.setText(inText);
                inTextView.setVisibility(View.VISIBLE);
            }
        }
    }
}
