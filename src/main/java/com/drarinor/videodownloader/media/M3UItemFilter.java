package com.drarinor.videodownloader.media;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts playlist files (.m3u, .m3u8) and the folders to look into, skipping hidden entries and
 * the folders in Media.FOLDER_BLACKLIST.
 */
public class M3UItemFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        if (file.isHidden()) {
            return false;
        }
        if (file.isDirectory()) {
            return !Media.FOLDER_BLACKLIST.contains(file.getPath().toLowerCase(Locale.ENGLISH));
        }
        String fileName = file.getName().toLowerCase(Locale.ENGLISH);
        return fileName.endsWith(".m3u") || fileName.endsWith(".m3u8");
    }
}
