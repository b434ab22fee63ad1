/*
 * Folders are always rejected, so this filter never leads a walk into subfolders.
 */
package com.drarinor.videodownloader.media;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * Accepts subtitle files that are not hidden, by extension.
 */
public class SubTitleFilters implements FileFilter {

    /**
     * Lowercase, with the leading dot, to match the substring taken from the last dot.
     */
    private static final HashSet<String> SUBTITLE_EXTENSIONS = new HashSet<>(Arrays.asList(
            ".srt", ".ass", ".ssa", ".vtt", ".sub", ".smi", ".ttml"));

    @Override
    public boolean accept(File file) {
        if (file.isHidden() || !file.isFile()) {
            return false;
        }
        String fileName = file.getName().toLowerCase(Locale.ENGLISH);
        int dotIndex = fileName.lastIndexOf(".");
        // For example, "Movie.EN.SRT" gives ".srt" and is accepted; a name without a dot is
        // rejected.
        return dotIndex > -1 && SUBTITLE_EXTENSIONS.contains(fileName.substring(dotIndex));
    }
}
