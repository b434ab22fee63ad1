/*
 * Checks the sports link screen end to end. One test walks from the main activity's web videos tab
 * to the sports list, then to a channel and its player, building each started intent into a new
 * activity. The other opens the sports screen on an empty server folder. It checks the empty
 * view's messages, the retry button, and a refresh once the list file is written. Views are found
 * by their shown text, and waits poll AppTestSupport.idleFor in 100 ms steps, up to 100 times,
 * before asserting.
 */
package com.drarinor.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarinor.downloaderlib.MainDownloadTabbedActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The web videos tab's sports entry: its list of links from the entry's URL, a tap opening the
 * link's VideoPlayer, and the empty view when no list comes.
 */
@RunWith(RobolectricTestRunner.class)
public class SportsLinksTest {

    /**
     * Gives the second test an empty server root that it can write the list file into partway
     * through.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Both tests start a server, so each is stopped here.
        AppTestSupport.stopServer();
    }

    /**
     * Searches depth first, checking a view before its children, and returns the first TextView
     * whose text equals the given string exactly, or null when none matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the row showing text, found by climbing to the view the list holds. */
    private static void tapRow(View root, String text) {
        // The text must be on screen; the assert message names it when it is not.
        View row = findText(root, text);
        assertNotNull(text, row);
        // Climbs from the matching text to the item view the RecyclerView holds directly and
        // clicks that row; the text must sit somewhere under a RecyclerView.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    private static void await(View view, int visibility) throws Exception {
        // Stops as soon as the visibility matches, or after 100 rounds of 100 ms; the assert after
        // the loop then reports the visibility that was actually reached.
        for (int i = 0; i < 100 && view.getVisibility() != visibility; i++) {
            AppTestSupport.idleFor(100);
        }
        assertEquals(visibility, view.getVisibility());
    }

    @Test
    public void sportsEntryListsItsLinksAndOpensTheTappedOne() throws Exception {
        // This set-up is per test rather than in an @Before, since the other test serves its own
        // empty folder instead.
        AppTestSupport.installedNow();
        AppTestSupport.startServer(new File("stubs/config"));
        AppTestSupport.bindDownloaderService();
        DownloaderMainActivity main = Robolectric.buildActivity(DownloaderMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloaderMainActivity.class)
                        .putExtra(MainDownloadTabbedActivity.INT_EXTRA_CUR_TAB, 1)).setup().get();
        // The tab's entries arrive asynchronously, so the test polls until the "Live Sports" text
        // appears.
        for (int i = 0; i < 100 && findText(main.getWindow().getDecorView(), "Live Sports") == null; i++) {
            AppTestSupport.idleFor(100);
        }
        tapRow(main.getWindow().getDecorView(), "Live Sports");
        Intent sports = shadowOf(main).getNextStartedActivity();
        assertEquals(PluginSportsLinkActivity.class.getName(), sports.getComponent().getClassName());

        // Built from the intent the tap started, so the activity gets the entry's extras,
        // including its title and list URL.
        PluginSportsLinkActivity activity = Robolectric.buildActivity(PluginSportsLinkActivity.class, sports).setup().get();
        assertEquals("Live Sports", activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.list);
        // The progress view turning GONE marks the end of the load; only then is the two-row count
        // checked.
        await(activity.findViewById(R.id.progressWebVideos), View.GONE);
        assertEquals(2, list.getAdapter().getItemCount());
        tapRow(list, "Sample Live Channel");
        Intent links = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), links.getComponent().getClassName());

        // Built from the channel's started intent; clicking the first row of its list starts the
        // player with the stream's URL as "data_url".
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, links).setup().get();
        assertEquals("Sample Live Channel", player.getSupportActionBar().getTitle());
        ((RecyclerView) player.findViewById(R.id.list)).getChildAt(0).performClick();
        // Only the first of the entry's comma-separated URLs is played.
        assertEquals("http://media.example/live/channel.m3u8", shadowOf(player).getNextStartedActivity().getStringExtra("data_url"));
    }

    @Test
    public void noListShowsTheNetworkStateAndRetries() throws Exception {
        AppTestSupport.installedNow();
        // A new empty folder, so the list URL has no file behind it and no list comes.
        File site = mTmp.newFolder();
        AppTestSupport.startServer(site);
        // The URL extra is given directly, without going through the main activity.
        PluginSportsLinkActivity activity = Robolectric.buildActivity(PluginSportsLinkActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PluginSportsLinkActivity.class)
                        .putExtra(PluginSportsLinkActivity.URL, "http://media.example/sports.txt")).setup().get();
        View empty = activity.findViewById(R.id.ll_no_webvideos);
        View progress = activity.findViewById(R.id.progressWebVideos);
        TextView message = activity.findViewById(R.id.txt_view_no_webvideos);
        await(progress, View.GONE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // With a network present, an empty result shows the no-links message.
        assertEquals("No Links avaiable right now. Please check after some time.", message.getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the retry report that there is no network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_search_webvideos).performClick();
        // Progress is visible right after the click, before any idle, so the retry shows loading
        // at once.
        assertEquals(View.VISIBLE, progress.getVisibility());
        await(progress, View.GONE);
        assertEquals("Seems like there is no network. Please connect to network and retry.", message.getText().toString());

        // The server maps a host folder and a path under the root to that host's URL, so this file
        // answers the list URL given above.
        new File(site, "media.example").mkdir();
        // Two entries, the second without a "u" field; the expected count of 1 shows that entries
        // without a URL are left out of the list.
        Files.write(new File(site, "media.example/sports.txt").toPath(),
                "{\"d\":[{\"m\":\"Final\",\"u\":\"http://x/f.m3u8\"},{\"m\":\"No url\"}]}".getBytes(StandardCharsets.UTF_8));
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh, as a
        // pull-down gesture would; this depends on that field name in the support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        await(progress, View.GONE);
        // A list that loads hides the empty view again.
        assertEquals(View.GONE, empty.getVisibility());
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
