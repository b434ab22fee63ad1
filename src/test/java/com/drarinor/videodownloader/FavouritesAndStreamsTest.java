/*
 * Robolectric tests that open the favourites screen and the streams screen from the main
 * activity's options menu, act on their list rows and check what the rows show, which activity
 * they start and that changes last. setUp marks the app installed, starts the test server on
 * stubs/config and binds the downloader service through AppTestSupport; tearDown stops the server.
 * openFromMenu stores the intent the menu item starts, and again() always builds
 * YourFavouriteActivity from it, so both screens are that activity driven by a different intent. A
 * second instance shows whether a removal or delete was saved.
 */
package com.drarinor.videodownloader;

import static com.drarinor.videodownloader.LocalVideosTest.choose;
import static com.drarinor.videodownloader.LocalVideosTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.drarinor.videodownloader.db.CommentsDataSource;
import com.drarinor.videodownloader.entity.FavourateInfo;
import com.drarinor.videodownloader.entity.MediaFolder;
import com.drarinor.videodownloader.media.MediaUtility;
import com.drarinor.videodownloader.netlinkentity.PlayerLinkUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Favourites and your streams, each opened from the launcher's options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesAndStreamsTest {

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

    /** The screen the launcher's menu item opens; again makes a new one from the same intent. */
    private Intent mScreenIntent;

    /**
     * Must run before again(), because mScreenIntent is only set here; the launcher is built and
     * set up, the menu item is clicked, and the intent it started is kept for reuse.
     */
    private Activity openFromMenu(int menuId) {
        Activity main = Robolectric.buildActivity(DownloaderMainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(menuId);
        mScreenIntent = shadowOf(main).getNextStartedActivity();
        return again();
    }

    private Activity again() {
        return Robolectric.buildActivity(YourFavouriteActivity.class, mScreenIntent).setup().get();
    }

    /** The list's texts, waiting (bounded) for count of them while favourites load and rows move. */
    private static List<String> shown(Activity activity, int count) throws InterruptedException {
        List<String> texts = null;
        // At most 100 rounds, each idling background work 50 ms and the main looper 500 ms, so
        // loading and row animations can settle. It returns the last texts even if count is never
        // reached, so a failing assertEquals shows what was on screen; with count 0 an empty list
        // ends the loop after one round.
        for (int i = 0; i < 100 && (texts == null || texts.size() != count); i++) {
            AppTestSupport.idleFor(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            texts = texts(activity.findViewById(R.id.list), new ArrayList<String>());
        }
        return texts;
    }

    private static void fav(CommentsDataSource db, String path, long time) {
        // The id is the path's hashCode and the name is the file name, so "/sdcard/Movies/old.mp4"
        // is stored as "old.mp4"; time is what the screen orders by.
        db.createFav(new FavourateInfo(path.hashCode(), new File(path).getName(), path, path, time, null));
    }

    @Test
    public void favouritesNewestFirstPlayAndLastingRemoval() throws Exception {
        CommentsDataSource db = CommentsDataSource.getInstance();
        db.open();
        fav(db, "/sdcard/Movies/old.mp4", 1000);
        fav(db, "/sdcard/Movies/new.mp4", 2000);
        db.close();
        Activity favourites = openFromMenu(R.id.action_favourites);
        RecyclerView list = favourites.findViewById(R.id.list);
        // Newest first: the entry with time 2000 comes before the one with 1000.
        assertEquals(Arrays.asList("new.mp4", "old.mp4"), shown(favourites, 2));

        // Row 1 is old.mp4, and the started intent carries a playlist whose first video is that
        // same path.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent play = shadowOf(favourites).getNextStartedActivity();
        MediaFolder playlist = (MediaFolder) play.getSerializableExtra(MediaUtility.ALL_MEDIA_ITEMS);
        assertEquals("/sdcard/Movies/old.mp4", playlist.getVideoList().get(0).getPath());

        choose(list, 0, R.id.item_more, "Play");
        assertEquals(PlayerActivity.class.getName(), shadowOf(favourites).getNextStartedActivity().getComponent().getClassName());

        // Row 0 is new.mp4, so only old.mp4 is left; the second screen built by again() shows the
        // removal was stored and not only dropped from the adapter.
        choose(list, 0, R.id.item_more, "Remove from Favourites");
        assertEquals(Arrays.asList("old.mp4"), shown(favourites, 1));
        assertEquals(Arrays.asList("old.mp4"), shown(again(), 1));
    }

    /**
     * Fills the newest dialog, presses its positive button and idles the main looper so the save
     * and the list update run before the caller checks.
     */
    private static void fillStreamDialog(String name, String url) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.stream_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.stream_url)).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void yourStreamsAddEditPlayDeleteSurviveRestart() throws Exception {
        Activity streams = openFromMenu(R.id.action_your_streams);
        RecyclerView list = streams.findViewById(R.id.list);
        // Either field empty saves nothing.
        streams.findViewById(R.id.fab).performClick();
        fillStreamDialog("News", "");
        streams.findViewById(R.id.fab).performClick();
        fillStreamDialog("", "http://tv.example/news.m3u8");
        // Both attempts had one empty field, so the list stays empty.
        assertEquals(0, shown(streams, 0).size());

        streams.findViewById(R.id.fab).performClick();
        fillStreamDialog("News", "http://tv.example/news.m3u8");
        streams.findViewById(R.id.fab).performClick();
        fillStreamDialog("Sport", "http://tv.example/sport.m3u8");
        // Each stream row shows two texts, its name in capitals and its URL, so two streams give
        // four texts; the newer Sport stream is on top.
        assertEquals(Arrays.asList("SPORT", "http://tv.example/sport.m3u8", "NEWS", "http://tv.example/news.m3u8"),
                shown(streams, 4));

        // The row pushed down by the new one edits its own stream.
        choose(list, 1, R.id.ll_options_more, "Edit");
        // Row 1 is now News, pushed down by Sport, and the edit dialog opens filled with that
        // stream's own name.
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("News", ((EditText) edit.findViewById(R.id.stream_name)).getText().toString());
        fillStreamDialog("World", "http://tv.example/world.m3u8");
        // The edited stream is listed first and Sport moves back to row 1.
        assertEquals(Arrays.asList("WORLD", "http://tv.example/world.m3u8", "SPORT", "http://tv.example/sport.m3u8"),
                shown(streams, 4));

        choose(list, 0, R.id.ll_options_more, "Play");
        Intent play = shadowOf(streams).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the stream's URL under DEFAULT_VIDEO_URL_EXTRA.
        assertEquals("http://tv.example/world.m3u8", play.getStringExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA));

        // Row 1 is Sport; after deleting it, a fresh screen built from the same intent still shows
        // only World.
        choose(list, 1, R.id.ll_options_more, "Delete");
        assertEquals(Arrays.asList("WORLD", "http://tv.example/world.m3u8"), shown(streams, 2));
        assertEquals(Arrays.asList("WORLD", "http://tv.example/world.m3u8"), shown(again(), 2));
    }
}
