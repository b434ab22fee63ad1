/*
 * Starts DownloaderMainActivity against the stub config folder served through the proxy, waits a
 * fixed 3 s for background work, then reads the tabs and the pager. texts walks the view tree
 * depth first and collects the non-empty text of TextViews, skipping any subtree whose root is not
 * VISIBLE. launcherShowsThreeTabs prints what it collects. It then asserts that one served title
 * is visible and another is not.
 */
package com.drarinor.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarinor.downloaderlib.MainDownloadTabbedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: the launcher intent opens DownloaderMainActivity with its three tabs, the
 * config host answered by the stub server (stubs/config) through the JVM's http proxy setting.
 * Also the README's start command: it prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Each test gets a fresh install time, a new server on a free port, and a bound service.
     */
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

    /**
     * setup runs the activity through create, start and resume; the fixed wait follows.
     */
    private DownloaderMainActivity start(Intent intent) throws InterruptedException {
        ActivityController<DownloaderMainActivity> controller =
                Robolectric.buildActivity(DownloaderMainActivity.class, intent).setup();
        // The plugin list and the folder scan arrive from background threads.
        AppTestSupport.idleFor(3000);
        return controller.get();
    }

    private static void texts(View view, List<String> out) {
        // A hidden view ends the walk for its whole subtree, so children of a gone layout are
        // never collected, even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void launcherShowsThreeTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest; null would mean no launcher activity is
        // declared.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        DownloaderMainActivity activity = start(launch);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        ViewPager pager = activity.findViewById(R.id.container);
        // Without the tab extra the pager opens on page 0.
        assertEquals(0, pager.getCurrentItem());

        System.out.println("== First screen: " + activity.getTitle());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText()
                    + (i == pager.getCurrentItem() ? "  (shown)" : ""));
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            List<String> shown = new ArrayList<>();
            texts(pager.getChildAt(i), shown);
            System.out.println("page " + i + ": " + shown);
        }
        List<String> web = new ArrayList<>();
        texts(pager, web);
        // The collected list is the failure message, so a failed check shows every visible text.
        assertTrue(web.toString(), web.contains("Example Videos"));
        assertFalse(web.toString(), web.contains("Bonus Streams"));
    }

    @Test
    public void curTabExtraOpensDownloadsTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloaderMainActivity.class)
                .putExtra(MainDownloadTabbedActivity.INT_EXTRA_CUR_TAB, MainDownloadTabbedActivity.DOWNLOAD_FRAGMENT);
        DownloaderMainActivity activity = start(intent);
        ViewPager pager = activity.findViewById(R.id.container);
        // DOWNLOAD_FRAGMENT selects page 2, whose download button is visible.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_download_videos).getVisibility());
    }
}
