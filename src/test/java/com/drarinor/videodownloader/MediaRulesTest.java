/*
 * Checks three media rules against real files made with LocalVideosTest.put.
 * MediaUtility.getMediaFolders groups videos into folders in a set order with counts; each video
 * can carry a paired subtitle path; VideoCacheUtils stores and returns resume positions depending
 * on the resume setting. Preferences are written to the default SharedPreferences, which those
 * classes read.
 */
package com.drarinor.videodownloader;

import static com.drarinor.videodownloader.LocalVideosTest.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import com.drarinor.videodownloader.entity.MediaFolder;
import com.drarinor.videodownloader.entity.VideoFile;
import com.drarinor.videodownloader.media.MediaUtility;
import com.drarinor.videodownloader.media.VideoCacheUtils;
import com.drarinor.videodownloader.utils.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules under the videos tab and the player: how a scan groups and counts folders, pairs
 * subtitles, and how resume positions follow the setting.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    /**
     * commit() writes at once, so the very next scan or cache call sees the new value.
     */
    private static void setPref(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(key, value).commit();
    }

    /**
     * Each folder becomes "name: count text", kept in the order getMediaFolders returns, so
     * comparing the list's toString checks order as well as counts.
     */
    private static List<String> scan() {
        List<String> folders = new ArrayList<>();
        for (MediaFolder folder : MediaUtility.getMediaFolders(RuntimeEnvironment.getApplication(), null)) {
            folders.add(folder.getVideoFolderName() + ": " + folder.getNoOfVideosTxt(false));
        }
        return folders;
    }

    @Test
    public void scanGroupsFoldersNewestFirstAndSkipsNomediaUnlessIncluded() throws Exception {
        // Movies counts 2: a.mp4 and the upper-case b.MKV count, notes.txt does not, and the
        // hidden .c.mp4 is left out.
        put("Movies/a.mp4");
        put("Movies/b.MKV");
        put("Movies/notes.txt");
        put("Movies/.c.mp4").getParentFile().setLastModified(1000000000000L);
        // The folder is named by its last path segment, "2019". Modification times are Movies
        // 1.0e12, 2019 1.1e12 and Music 1.2e12, so newest first gives 2019 before Movies; Music,
        // the newest, is skipped for its .nomedia file.
        put("Trips/2019/d.webm").getParentFile().setLastModified(1100000000000L);
        put("Music/e.mp4");
        put("Music/.nomedia").getParentFile().setLastModified(1200000000000L);
        assertEquals("[2019: 1 Video, Movies: 2 Videos]", scan().toString());

        // With no-media folders included, Music now comes first as the newest.
        setPref(Settings.KEY_INCLUDE_NO_MEDIA, true);
        assertEquals("[Music: 1 Video, 2019: 1 Video, Movies: 2 Videos]", scan().toString());
    }

    @Test
    public void subtitleByNameOrTheOnlyOneInTheFolder() throws Exception {
        // Folder One has a single subtitle with a different name, so film.mp4 still gets it.
        put("One/film.mp4");
        put("One/other-name.srt");
        put("Two/x.mp4");
        put("Two/y.mp4");
        // In Two, x.mp4 gets x.srt by name; y.mp4 gets null because the folder holds two subtitle
        // files, so neither is the only one.
        put("Two/x.srt");
        put("Two/z.vtt");
        for (MediaFolder folder : MediaUtility.getMediaFolders(RuntimeEnvironment.getApplication(), null)) {
            for (VideoFile video : folder.getVideoList()) {
                String subTitle = video.getSubTitlePath();
                if (video.getName().equals("film.mp4")) {
                    assertEquals(video.getParent() + "/other-name.srt", subTitle);
                } else if (video.getName().equals("x.mp4")) {
                    assertEquals(video.getParent() + "/x.srt", subTitle);
                } else {
                    assertNull(subTitle);
                }
            }
        }
    }

    @Test
    public void resumePositionsKeptOnlyWhileTheSettingIsOn() throws Exception {
        // The position cache is static; clearing it keeps positions from earlier tests out of this
        // one.
        VideoCacheUtils.mVideoResumePos = null;
        ArrayList<VideoFile> videos = new ArrayList<>();
        videos.add(new VideoFile("a.mp4", "/v/a.mp4", "/v", null, 1, 1));
        videos.add(new VideoFile("b.mp4", "/v/b.mp4", "/v", null, 1, 1));
        MediaFolder folder = new MediaFolder("v", videos, 0);
        // The value getResumePos returns for a video with no stored position.
        long unset = -9223372036854775807L;

        // Only index 1 is stored, so index 0 reads as unset.
        VideoCacheUtils.setMediaPosition(folder, 1, 3000);
        assertEquals(3000, VideoCacheUtils.getResumePos(videos, 1));
        assertEquals(unset, VideoCacheUtils.getResumePos(videos, 0));

        // Off: nothing stored and nothing given back, though kept for when it is on again.
        setPref(Settings.KEY_RESUME_LAST_PLAYED, false);
        // With the setting off, both storing and reading are turned off: index 0's 2000 is
        // dropped, and even index 1's 3000 reads as unset until the setting is on again.
        VideoCacheUtils.setMediaPosition(folder, 0, 2000);
        assertEquals(unset, VideoCacheUtils.getResumePos(videos, 1));
        setPref(Settings.KEY_RESUME_LAST_PLAYED, true);
        assertEquals(unset, VideoCacheUtils.getResumePos(videos, 0));
        assertEquals(3000, VideoCacheUtils.getResumePos(videos, 1));

        // Played to the end: starts from the beginning next time.
        VideoCacheUtils.resetResumePos(folder, 1);
        assertEquals(unset, VideoCacheUtils.getResumePos(videos, 1));
    }
}
