/*
 * Robolectric tests of the videos tab of DownloaderMainActivity, of a folder's videos in
 * FolderVideosActivity, of their row popups and of the storage permission, plus static helpers
 * that FavouritesAndStreamsTest also uses. put writes small files under external storage before
 * startMain builds the launcher and waits for its scan. Opening a folder starts
 * FolderVideosActivity for a result; the test builds that activity from the started intent and
 * answer hands its result back to the launcher, which changes the folder list. choose finds a
 * row's popup among the window manager's views and clicks one of its items by title.
 */
package com.drarinor.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarinor.videodownloader.db.CommentsDataSource;
import com.drarinor.videodownloader.entity.FavourateInfo;
import com.drarinor.videodownloader.entity.MediaFolder;
import com.drarinor.videodownloader.entity.VideoFile;
import com.drarinor.videodownloader.media.MediaUtility;
import com.drarinor.videodownloader.media.VideoCacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The videos tab of DownloaderMainActivity on files put where Util.getMediaDirectories scans, a
 * folder's videos (FolderVideosActivity) and their popups. Also the shared helpers of these tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVideosTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.installedNow();
        AppTestSupport.startServer(new File("stubs/config"));
        AppTestSupport.bindDownloaderService();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** A small file at path under the primary external storage. */
    static File put(String path) throws Exception {
        // Writes 16 zero bytes, making parent folders, so the file exists with content for the
        // scan and for later delete checks.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[16]);
        out.close();
        return file;
    }

    /**
     * Depth-first, a parent's text before its children's, in child order. Only a TextView's own
     * visibility is checked: children of a hidden ViewGroup are still visited.
     */
    static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Opens a row's popup with its more button and chooses the item titled title. */
    static void choose(RecyclerView list, int row, int moreId, String title) throws Exception {
        // Clicks the row's more button and idles so the popup is shown. It reaches
        // WindowManagerGlobal by reflection, takes the last window view as the popup, and clicks
        // the first item whose toString equals title. If no item matches it throws an
        // AssertionError naming the title.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(moreId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        List<View> windows = (List<View>) global.getClass().getMethod("getWindowViews").invoke(global);
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(title)) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Depth-first search that checks the view itself first and returns the first match, or null
     * when neither it nor any descendant has the type.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Presses the positive button of the newest dialog and idles the main looper so its action
     * runs.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DownloaderMainActivity mMain;
    private RecyclerView mFolders;

    /** The launcher with the videos tab's scan finished. */
    private void startMain() throws Exception {
        // Waits up to 200 rounds of 50 ms while the progress view is visible. The folder list is
        // looked up through the progress view's parent, so the id resolves within the same layout.
        mMain = Robolectric.buildActivity(DownloaderMainActivity.class).setup().get();
        View progress = mMain.findViewById(R.id.progress);
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            AppTestSupport.idleFor(50);
        }
        mFolders = ((View) progress.getParent()).findViewById(R.id.list);
    }

    /** What the folder list shows once its row animations are over. */
    private List<String> folderTexts() {
        // Idles the main looper 500 ms so row animations end before the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return texts(mFolders, new ArrayList<String>());
    }

    /** The activity the main one started for a result, made to run and answer it. */
    private Activity openFolderVideos(ShadowActivity.IntentForResult started) {
        // Checks the launcher started FolderVideosActivity, then builds that activity from the
        // very intent it was given.
        assertEquals(FolderVideosActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(FolderVideosActivity.class, started.intent).setup().get();
    }

    private void answer(ShadowActivity.IntentForResult started, Activity folderActivity) {
        ShadowActivity shadow = shadowOf(folderActivity);
        // Passes the folder screen's result code and data back to the launcher as the answer to
        // the original intent.
        shadowOf(mMain).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void videosTabFolderVideosAndTheirPopup() throws Exception {
        // Hidden holds a .nomedia file, so c.mp4 is left out; .srt files are not counted, so
        // Movies shows "2 Videos" and Other "1 Video".
        File a = put("Movies/a.mp4");
        File b = put("Movies/b.mkv");
        put("Movies/a.srt");
        put("Movies/b.srt");
        put("Hidden/.nomedia");
        put("Hidden/c.mp4");
        put("Other/d.mp4");
        startMain();
        List<String> shown = folderTexts();
        assertTrue(shown.toString(), shown.contains("Movies") && shown.contains("2 Videos")
                && shown.contains("Other") && shown.contains("1 Video"));
        assertFalse(shown.toString(), shown.contains("Hidden"));

        // The folders' order is not assumed: Movies is row 0 when its text comes before Other's.
        int movies = shown.indexOf("Movies") < shown.indexOf("Other") ? 0 : 1;
        mFolders.findViewHolderForAdapterPosition(movies).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(mMain).getNextStartedActivityForResult();
        Activity folderActivity = openFolderVideos(started);
        RecyclerView videos = folderActivity.findViewById(R.id.list);
        MediaFolder folder = (MediaFolder) started.intent.getSerializableExtra(FolderVideosActivity.EXTRA_MEDIA_FOLDER);
        for (VideoFile video : folder.getVideoList()) {
            // Each video's subtitle is the .srt file beside it: the regex swaps the final ".m"
            // plus two characters, so "a.mp4" becomes "a.srt" and "b.mkv" becomes "b.srt".
            assertEquals(video.getPath().replaceAll("\\.m..$", ".srt"), video.getSubTitlePath());
        }

        // Tap: the player on that video with the folder as its playlist.
        VideoFile first = folder.getVideoList().get(0);
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(folderActivity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player opens at position 0, with the folder's video list as its playlist.
        assertEquals(0, play.getIntExtra(MediaUtility.CUR_ITEM_POSITION, -1));
        assertEquals(folder.getVideoList(), ((MediaFolder) play.getSerializableExtra(MediaUtility.ALL_MEDIA_ITEMS)).getVideoList());

        // Play from start forgets the stored position.
        VideoCacheUtils.setMediaPosition(folder, 0, 5000);
        choose(videos, 0, R.id.item_more, "Play from Start");
        assertEquals(PlayerActivity.class.getName(), shadowOf(folderActivity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(-9223372036854775807L, VideoCacheUtils.getResumePos(folder.getVideoList(), 0));

        choose(videos, 0, R.id.item_more, "Details");
        // The details screen is built from the started intent and shows the video's full path.
        Intent details = shadowOf(folderActivity).getNextStartedActivity();
        Activity detailsActivity = Robolectric.buildActivity(VideoDetailsActivity.class, details).setup().get();
        assertEquals(first.getPath(), ((TextView) detailsActivity.findViewById(R.id.txt_video_full_path)).getText().toString());

        choose(videos, 0, R.id.item_more, "Add to Favourites");
        CommentsDataSource db = CommentsDataSource.getInstance();
        db.open();
        // Polls up to 100 rounds of 50 ms for the favourite's id in the "Favorate" table before
        // reading it back.
        for (int i = 0; i < 100 && !db.isPresent(FavourateInfo.getFavItem(first).getId(), "Favorate"); i++) {
            AppTestSupport.idleFor(50);
        }
        assertEquals(first.getPath(), db.getAllFavData().get(0).getUrl());
        db.close();

        // Delete asks, removes the file, and the folder list counts one video fewer.
        choose(videos, 0, R.id.item_more, "Delete");
        // The file is still present here, since Delete waits for confirm().
        assertTrue(first.getPath(), new File(first.getPath()).exists());
        confirm();
        assertFalse(new File(first.getPath()).exists());
        // Only after the folder screen's result reaches the launcher does the list count one video
        // fewer.
        answer(started, folderActivity);
        assertTrue(folderTexts().contains("1 Video"));
        assertFalse(folderTexts().contains("2 Videos"));

        // The last one: the folder's screen closes and the folder leaves the list.
        choose(videos, 0, R.id.item_more, "Delete");
        confirm();
        // Deleting the last video finishes the folder screen, and once its result is passed back
        // the Movies folder leaves the list.
        assertTrue(folderActivity.isFinishing());
        answer(started, folderActivity);
        assertFalse(folderTexts().contains("Movies"));
        assertFalse(a.exists() || b.exists());
    }

    @Test
    public void folderPopupOpensPlaysAllAndDeletes() throws Exception {
        File one = put("Clips/one.mp4");
        File two = put("Clips/two.mp4");
        startMain();
        // Clips is the only folder, so it is row 0.
        choose(mFolders, 0, R.id.item_more, "Open");
        assertEquals(FolderVideosActivity.class.getName(),
                shadowOf(mMain).getNextStartedActivityForResult().intent.getComponent().getClassName());

        choose(mFolders, 0, R.id.item_more, "Play All");
        Intent play = shadowOf(mMain).getNextStartedActivity();
        assertEquals(0, play.getIntExtra(MediaUtility.CUR_ITEM_POSITION, -1));
        // Play All starts the player at position 0 with both videos of the folder.
        assertEquals(2, ((MediaFolder) play.getSerializableExtra(MediaUtility.ALL_MEDIA_ITEMS)).getVideoList().size());

        // Deleting the folder from its popup removes both of its files after confirmation and
        // drops it from the list.
        choose(mFolders, 0, R.id.item_more, "Delete");
        confirm();
        assertFalse(one.exists() || two.exists());
        assertFalse(folderTexts().contains("Clips"));
    }

    @Test
    public void storagePermissionIsAskedAndOnceGivenTheTabScansAgain() throws Exception {
        startMain();
        // The launcher asks for WRITE_EXTERNAL_STORAGE only. Camera/e.mp4 is written after the
        // first scan, so it can only appear through the rescan that the grant starts.
        ShadowActivity.PermissionsRequest asked = shadowOf(mMain).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        assertFalse(folderTexts().contains("Camera"));
        put("Camera/e.mp4");
        mMain.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Polls up to 100 rounds of 50 ms for the rescan to show the new folder.
        for (int i = 0; i < 100 && !folderTexts().contains("Camera"); i++) {
            AppTestSupport.idleFor(50);
        }
        assertTrue(folderTexts().contains("Camera"));
    }
}
