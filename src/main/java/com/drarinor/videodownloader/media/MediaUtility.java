/*
 * Finds video files, and separately M3U files, under the directories that Util.getMediaDirectories
 * reports, and groups videos into MediaFolder lists keyed by the last segment of each parent path.
 * Both scans walk directories in breadth-first order, visit each canonical path once, and skip
 * directories that hold a .nomedia file unless the matching setting allows them. Each video is
 * paired with a subtitle file from its own directory when one fits. getVideoFiles and
 * getMediaFolders store their latest results in static fields so screens can reuse them without
 * rescanning. A helper also formats millisecond durations as clock or short text strings.
 */
package com.drarinor.videodownloader.media;

import android.content.Context;
import android.text.TextUtils;

import com.drarinor.videodownloader.entity.M3UFile;
import com.drarinor.videodownloader.entity.MediaFolder;
import com.drarinor.videodownloader.entity.VideoFile;
import com.drarinor.videodownloader.settings.SettingsPref;
import com.drarinor.videodownloader.utils.Settings;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class MediaUtility {
    public static final String ALL_MEDIA_ITEMS = "all_media_items";
    public static final String CUR_ITEM_POSITION = "cur_item_position";
    public static final String CUR_VIDEO_SUBTUTLE = "CUR_VIDEO_SUBTUTLE";
    public static final String CUR_VIDEO_PATH = "CUR_VIDEO_PATH";
    public static final String IS_HW_PLAYER = "is_hw_player_used";

    private static ArrayList<MediaFolder> smFolderData = null;
    private static ArrayList<VideoFile> smVideoList = null;

    /**
     * Returns null until getMediaFolders has run and found a non-null list; later calls return
     * that same list object, not a copy.
     */
    public static ArrayList<MediaFolder> getCachedFolderData() {
        return smFolderData;
    }

    /**
     * Null until getVideoFiles (or getMediaFolders, which calls it) has run once.
     */
    public static ArrayList<VideoFile> getCachedVideoData() {
        return smVideoList;
    }

    /**
     * Runs a full scan on the calling thread and replaces the cached video list with the result,
     * even when the listener stopped the scan early.
     */
    public static ArrayList<VideoFile> getVideoFiles(Context inContext, IPartialResult inListner) {
        ArrayList<VideoFile> videos = MediaUtility.getAllVideoFiles(inContext, inListner);
        smVideoList = videos;
        return videos;
    }

    /**
     * Rescans, then updates both caches, so folder and video caches come from the same scan.
     */
    public static ArrayList<MediaFolder> getMediaFolders(Context inContext, IPartialResult inListner) {
        ArrayList<VideoFile> allVideoFiles = getVideoFiles(inContext, inListner);
        ArrayList<MediaFolder> foldeData = null;
        if (allVideoFiles != null) {
            foldeData = classifyAsFolders(allVideoFiles);
            smFolderData = foldeData;

        }
        return foldeData;
    }

    /**
     * Groups an existing list without scanning and without touching either cache.
     */
    public static ArrayList<MediaFolder> getVideoFolders(ArrayList<VideoFile> allVideoFiles) {
        return allVideoFiles != null ? classifyAsFolders(allVideoFiles) : null;
    }

    /**
     * Rescans every media directory but keeps only paths containing "usb"; neither cache is
     * updated.
     */
    public static ArrayList<MediaFolder> getUsbFiles(Context activity, IPartialResult inListner) {
        ArrayList<VideoFile> allVideoFiles = getAllVideoFiles(activity, inListner);
        return getUsbVideos(allVideoFiles);
    }

    /**
     * The input must be non-null because filterUsbFiles iterates it directly; filterUsbFiles never
     * returns null, so a non-null input always yields a folder list, possibly empty.
     */
    public static ArrayList<MediaFolder> getUsbVideos(ArrayList<VideoFile> allVideoFiles) {
        ArrayList<MediaFolder> usbFolders = null;
        ArrayList<VideoFile> usbVideoFiles = filterUsbFiles(allVideoFiles);
        if (usbVideoFiles != null) {
            usbFolders = classifyAsFolders(usbVideoFiles);
        }
        return usbFolders;
    }

    private static ArrayList<VideoFile> filterUsbFiles(ArrayList<VideoFile> allVideos) {
        ArrayList<VideoFile> usbVideoFiles = new ArrayList<>();
        for (int i = 0; i < allVideos.size(); i++) {
            VideoFile videoFile = allVideos.get(i);
            // Case-insensitive substring test on the full path, so "/mnt/USB_drive/a.mp4" matches,
            // and so does any directory name that merely contains those letters.
            if (videoFile.getPath().toLowerCase().contains("usb")) {
                usbVideoFiles.add(videoFile);
            }
        }
        return usbVideoFiles;
    }

    /**
     * Returns null for null input, otherwise one MediaFolder per display name, sorted by
     * MediaFolderComparer.
     */
    private static ArrayList<MediaFolder> classifyAsFolders(ArrayList<VideoFile> inAllVideoFiles) {
        ArrayList<MediaFolder> videoFolderList = new ArrayList<>();
        if (inAllVideoFiles == null) {
            videoFolderList = null;
        } else {
            for (int i = 0; i < inAllVideoFiles.size(); i++) {
                VideoFile file = inAllVideoFiles.get(i);
                String parent = file.getParent();
                // Files with no parent path fall into a fixed "Video Files" folder, the same name
                // getFileName falls back to.
                if (TextUtils.isEmpty(parent)) {
                    addFileToFolder(videoFolderList, "Video Files", file);
                } else {
                    addFileToFolder(videoFolderList, getFileName(parent), file);
                }
            }

            Collections.sort(videoFolderList, new MediaFolderComparer());
        }
        return videoFolderList;
    }

    private static ArrayList<VideoFile> getAllVideoFiles(Context inContext, IPartialResult inPartialResultListner) {
        // Although typed as a Stack, it is used as a queue: firstElement and remove(0) take the
        // oldest entry while push appends at the end, so directories are visited breadth-first.
        final Stack<File> directories = new Stack<>();
        // Holds canonical paths so a directory reached twice, for example through a symbolic link
        // or a repeated root, is listed only once and link loops cannot recurse forever.
        final HashSet<String> directoriesScanned = new HashSet<>();
        final List<File> media = new ArrayList<>();

        // Roots that do not exist are dropped before the walk starts.
        for (String dir : Util.getMediaDirectories(inContext)) {
            File file = new File(dir);
            if (file.exists()) {
                media.add(file);
            }
        }
        directories.addAll(media);
        MediaItemFilter mediaItemFilter = new MediaItemFilter();
        SubTitleFilters subTitleFilters = new SubTitleFilters();

        ArrayList<VideoFile> mediaToScan = new ArrayList<>();
        scan:
        while (!directories.isEmpty()) {
            File directory = directories.firstElement();
            directories.remove(0);

            String dirPath = directory.getAbsolutePath();
            // Anything beneath the kernel pseudo-filesystems is never canonicalised or listed.
            if (!dirPath.startsWith("/proc/") && !dirPath.startsWith("/sys/") && !dirPath.startsWith("/dev/")) {
                try {
                    // If canonicalisation fails, the absolute path is kept as the dedup key.
                    dirPath = directory.getCanonicalPath();
                } catch (IOException ignored) {
                }

                if (!directoriesScanned.contains(dirPath)) {
                    directoriesScanned.add(dirPath);

                    final boolean nomedia = new File(dirPath + "/.nomedia").exists();

                    // Reads the include-.nomedia flag from Settings, whereas the M3U scan reads it
                    // from SettingsPref with a Context.
                    if (nomedia&&!Settings.isIncludeNoMedia()) {
                        continue;
                    }

                    try {
                        // The filter returns subdirectories as well as video files, so one listing
                        // call feeds both the result list and the queue.
                        File[] f = directory.listFiles(mediaItemFilter);
                        if (f != null) {
                            for (File mediaFile : f) {
                                if (mediaFile.isFile()) {
                                    // Lists the parent directory again for every video found, so
                                    // large directories are re-listed once per video.
                                    File subTitleFile = getSubtitle(mediaFile, subTitleFilters);
                                    String subTitleStrPath = null;
                                    if (subTitleFile != null) {
                                        subTitleStrPath = subTitleFile.getPath();
                                    }
                                    mediaToScan.add(new VideoFile(mediaFile.getName(), mediaFile.getPath(), mediaFile.getParent(), subTitleStrPath, mediaFile.length(), mediaFile.lastModified()));
                                    // The listener receives the growing result list itself,
                                    // unsorted, after every added video.
                                    if (inPartialResultListner != null) {
                                        // Listener asked to stop: end the whole scan
                                        if (!inPartialResultListner.onVideoObtained(mediaToScan)) {
                                            // Stops all directories at once; the partial list is
                                            // still sorted and returned.
                                            break scan;
                                        }
                                    }
                                } else if (mediaFile.isDirectory()) {
                                    directories.push(mediaFile);
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        Collections.sort(mediaToScan, new MediaFileComparer());
        return mediaToScan;
    }


    /**
     * Same breadth-first walk and .nomedia rule as the video scan, but it filters with
     * M3UItemFilter, has no listener, attaches no subtitles, and sorts with M3UFileSorter.
     */
    public static ArrayList<M3UFile> getAllM3UFiles(Context inContext) {
        final Stack<File> directories = new Stack<>();
        final HashSet<String> directoriesScanned = new HashSet<>();
        final List<File> media = new ArrayList<>();

        for (String dir : Util.getMediaDirectories(inContext)) {
            File file = new File(dir);
            if (file.exists()) {
                media.add(file);
            }
        }
        directories.addAll(media);
        M3UItemFilter mediaFileFilter = new M3UItemFilter();
        ArrayList<M3UFile> mediaToScan = new ArrayList<>();
        while (!directories.isEmpty()) {
            File directory = directories.firstElement();
            directories.remove(0);

            String dirPath = directory.getAbsolutePath();
            if (!dirPath.startsWith("/proc/") && !dirPath.startsWith("/sys/") && !dirPath.startsWith("/dev/")) {
                try {
                    dirPath = directory.getCanonicalPath();
                } catch (IOException ignored) {
                }

                if (!directoriesScanned.contains(dirPath)) {
                    directoriesScanned.add(dirPath);

                    final boolean nomedia = new File(dirPath + "/.nomedia").exists();

                    if (nomedia && !SettingsPref.isNoMediaInclude(inContext)) {
                        continue;
                    }

                    try {
                        File[] f = directory.listFiles(mediaFileFilter);
                        if (f != null) {
                            for (File mediaFile : f) {
                                if (mediaFile.isFile()) {
                                    mediaToScan.add(new M3UFile(mediaFile.getName(), mediaFile.getPath(), mediaFile.lastModified()));
                                } else if (mediaFile.isDirectory()) {
                                    directories.push(mediaFile);
                                }
                            }
                        }
                    } catch (Exception ignored) {

                    }
                }
            }
        }
        Collections.sort(mediaToScan, new M3UFileSorter());
        return mediaToScan;
    }


    /**
     * Returns null when the directory has no subtitle file, when several exist and none shares the
     * video's name, or on any exception.
     */
    private static File getSubtitle(File file, SubTitleFilters subTitleFilters) {
        try {
            File subTitleFile = null;
            File parentFile = file.getParentFile();
            if (parentFile != null && parentFile.isDirectory()) {
                File[] subTitls = parentFile.listFiles(subTitleFilters);
                if (subTitls != null) {
                    // A lone subtitle file is attached whatever its name, so every video in that
                    // directory gets the same subtitle.
                    if (subTitls.length == 1) {
                        subTitleFile = subTitls[0];
                    } else {
                        for (File subTitle : subTitls) {
                            // With several candidates, names from Media.getFileName are compared
                            // case-insensitively and the first match in listing order wins.
                            String subTitleFileName = Media.getFileName(subTitle);
                            String mediaFileName = Media.getFileName(file);
                            if (subTitleFileName != null && mediaFileName != null) {
                                if (subTitleFileName.equalsIgnoreCase(mediaFileName)) {
                                    subTitleFile = subTitle;
                                    break;
                                }
                            }
                        }
                    }

                }
            }
            return subTitleFile;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Takes the text after the last slash: "/storage/emulated/0/Movies" gives "Movies". A path
     * with no slash, or whose only slash is at index 0 such as "/Movies", gives "Video Files"; a
     * trailing slash gives an empty string.
     */
    private static String getFileName(String parent) {
        String folderName = "Video Files";
        try {
            int lastIndexOfSlash = parent.lastIndexOf("/");
            if (lastIndexOfSlash > 0) {
                String name = parent.substring(lastIndexOfSlash + 1, parent.length());
                return name;
            }
        } catch (Exception e) {

        }
        return folderName;
    }


    /**
     * Builds one MediaFolder per map key, dated by the parent directory of that key's first file;
     * output order follows HashMap iteration and is not sorted.
     */
    private static ArrayList<MediaFolder> getFilesInFolder(HashMap<String, ArrayList<VideoFile>> videoFolderList) {

        ArrayList<MediaFolder> mMediaFolderList = new ArrayList<>();
        for (String key :
                videoFolderList.keySet()) {
            ArrayList<VideoFile> list = videoFolderList.get(key);
            mMediaFolderList.add(new MediaFolder(key, list, getLastModifiedDate(list)));
        }
        return mMediaFolderList;
    }

    /**
     * Looks up an existing entry with indexOf on a probe MediaFolder, so whether two entries count
     * as the same folder depends on MediaFolder.equals.
     */
    private static void addFileToFolder(ArrayList<MediaFolder> videoFolderList, String parent, VideoFile file) {
        // The date comes from the file's real parent directory, while the folder is keyed by its
        // display name only.
        long lastModifiedDate = getLastModifiedDate(file.getParent());
        int indexOfFolderObject = videoFolderList.indexOf(new MediaFolder(parent, null, lastModifiedDate));
        if (indexOfFolderObject > -1) {
            MediaFolder folder = videoFolderList.get(indexOfFolderObject);
            if (folder != null && folder.getVideoList() != null) {
                folder.getVideoList().add(file);
                // Refreshes the folder's stored count after its list grew.
                folder.setNoOfVideos();
            } else {
                ArrayList<VideoFile> value = new ArrayList<>();
                value.add(file);
                videoFolderList.add(new MediaFolder(parent, value, lastModifiedDate));
            }
        } else {
            ArrayList<VideoFile> value = new ArrayList<>();
            value.add(file);
            videoFolderList.add(new MediaFolder(parent, value, lastModifiedDate));
        }
    }


    /**
     * File.lastModified gives 0 for a missing path; a null path throws inside the try, so the
     * result is also 0.
     */
    private static long getLastModifiedDate(String filePath) {
        long lastModifiedDate = 0;
        try {
            File file = new File(filePath);
            lastModifiedDate = file.lastModified();
        } catch (Exception e) {

        }
        return lastModifiedDate;
    }

    /**
     * Dates a group by the first file's parent only; an empty or null list gives 0.
     */
    private static long getLastModifiedDate(ArrayList<VideoFile> list) {
        try {
            if (list != null && list.size() > 0) {
                VideoFile videoFile = list.get(0);
                return getLastModifiedDate(videoFile.getParent());
            }
        } catch (Exception e) {

        }
        return 0;
    }

    public static String millisToString(final long millis) {
        return millisToString(millis, false);
    }

    /**
     * Example: 3,725,000 ms gives 3725 s, then 62 min and 5 s, then 1 h and 2 min, so "1:02:05",
     * or "1h02min" in text mode; 65,000 ms gives "1:05". The sign is taken first and the absolute
     * value formatted, so -65,000 ms gives "-1:05".
     */
    private static String millisToString(final long millis, boolean text) {
        boolean negative = millis < 0;
        long seconds = Math.abs(millis) / 1000;
        long minutes = seconds / 60;
        seconds %= 60;
        long hours = minutes / 60;
        minutes %= 60;

        // A US-locale DecimalFormat with pattern "00" pads minutes and seconds to two ASCII digits
        // whatever the device locale.
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");

        if (text) {
            if (hours > 0) {
                // Text mode drops seconds once there is at least one hour.
                return (negative ? "-" : "") + (int) hours + "h" + format.format(minutes) + "min";
            } else if (minutes > 0) {
                return (negative ? "-" : "") + minutes + "min";
            } else {
                return (negative ? "-" : "") + seconds + "s";
            }
        } else {
            if (hours > 0) {
                return (negative ? "-" : "") + (int) hours + ":" + format.format(minutes) + ":" + format.format(seconds);
            } else {
                // Minutes are not padded here, so values under an hour read "5:07", not "05:07".
                return (negative ? "-" : "") + minutes + ":" + format.format(seconds);
            }
        }
    }

    /**
     * Accepts visible directories whose lowercase path is not in Media.FOLDER_BLACKLIST, and
     * visible entries whose extension is in Media.VIDEO_EXTENSIONS.
     */
    private static class MediaItemFilter implements FileFilter {
        @Override
        public boolean accept(final File file) {
            if (file.isHidden()) {
                return false;
            }

            if (file.isDirectory() && !Media.FOLDER_BLACKLIST.contains(file.getPath().toLowerCase(Locale.ENGLISH))) {
                return true;
            }

            // Check extension
            String fileName = file.getName().toLowerCase(Locale.ENGLISH);

            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex == -1) {
                return false;
            }

            // The substring keeps the dot, so "Clip.MP4" is checked as ".mp4".
            return Media.VIDEO_EXTENSIONS.contains(fileName.substring(dotIndex));
        }
    }
}
