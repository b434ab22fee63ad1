package com.drarinor.videodownloader.media;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.drarinor.videodownloader.HDVideoPlayerApplication;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class Util {

    /**
     * The storage roots to scan for media: the primary external storage, then the root of every
     * further storage the context has app folders on (the part before "/Android/data").
     */
    public static ArrayList<String> getMediaDirectories(Context inContext) {
        ArrayList<String> directories = new ArrayList<>();
        directories.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] appDirs = inContext.getExternalFilesDirs(null);
        if (appDirs != null) {
            for (File appDir : appDirs) {
                if (appDir != null) {
                    String path = appDir.getAbsolutePath();
                    int index = path.indexOf("/Android/data");
                    if (index > 0) {
                        path = path.substring(0, index);
                        if (!directories.contains(path)) {
                            directories.add(path);
                        }
                    }
                }
            }
        }
        return directories;
    }

    /**
     * True when the page is a block notice: it says "blocked" and names a government or court
     * order, as ISPs' block pages do. A null page is not one.
     */
    public static boolean isGovBloackedUrl(String inPageData) {
        if (inPageData == null) {
            return false;
        }
        String pageData = inPageData.toLowerCase(Locale.ENGLISH);
        return pageData.contains("blocked") && (pageData.contains("government") || pageData.contains("court"));
    }

    public static boolean isNetworkAvaiable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) HDVideoPlayerApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The first non-loopback address of this device's network interfaces, IPv4 or IPv6 as asked
     * (IPv6 without its zone), or null when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        String hostAddress = address.getHostAddress();
                        boolean isIPv4 = address instanceof Inet4Address;
                        if (useIPv4 && isIPv4) {
                            return hostAddress;
                        } else if (!useIPv4 && !isIPv4) {
                            int zoneIndex = hostAddress.indexOf('%');
                            return zoneIndex < 0 ? hostAddress : hostAddress.substring(0, zoneIndex);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Shows a row's options button.
     */
    public static void setOptionsVisible(View inOptionsView) {
        inOptionsView.setVisibility(View.VISIBLE);
    }
}
