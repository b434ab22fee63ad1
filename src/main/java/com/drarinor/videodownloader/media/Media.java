package com.drarinor.videodownloader.media;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * What a storage scan takes as a video, and the folders it leaves out.
 */
public class Media {

    /**
     * Lowercased extensions with their leading dot, e.g. ".mp4".
     */
    public static final HashSet<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            ".3g2", ".3gp", ".3gp2", ".3gpp", ".asf", ".avi", ".divx", ".f4v", ".flv", ".m2t", ".m2ts",
            ".m2v", ".m4v", ".mkv", ".mov", ".mp4", ".mpe", ".mpeg", ".mpg", ".mts", ".ogm", ".ogv",
            ".rm", ".rmvb", ".ts", ".vob", ".webm", ".wmv"));

    /**
     * Full lowercased paths of the primary storage's tone and app-data folders, which hold no
     * user videos.
     */
    public static final HashSet<String> FOLDER_BLACKLIST = new HashSet<>();

    static {
        String root = Environment.getExternalStorageDirectory().getPath();
        String[] folders = {"/alarms", "/notifications", "/ringtones", "/podcasts", "/media/audio",
                "/android/data", "/android/obb"};
        for (String folder : folders) {
            FOLDER_BLACKLIST.add((root + folder).toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     * The file's name without its extension, e.g. "Clip.final.mp4" gives "Clip.final". A name
     * without a dot is returned whole.
     */
    public static String getFileName(File inFile) {
        String name = inFile.getName();
        int dotIndex = name.lastIndexOf(".");
        return dotIndex > -1 ? name.substring(0, dotIndex) : name;
    }
}
