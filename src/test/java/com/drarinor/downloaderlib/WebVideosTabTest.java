/*
 * Tests the web videos tab end to end. It writes plugin.meta.txt and plugin.txt into the stub
 * host's folder, starts DownloaderMainActivity on tab index 1, and polls the tab's views while
 * background loads finish. serve and entry build the served JSON; waitFor, webTab, rows and titles
 * read the result back from the fragment's RecyclerView. One test calls VideoFromWebData.parseData
 * directly to check how invisible entries and search pairs depend on installed apps.
 */
package com.drarinor.downloaderlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarinor.downloaderlib.entity.VideoFromWebData;
import com.drarinor.downloaderlib.fragments.VideosFromWeb;
import com.drarinor.downloaderlib.utils.Constants;
import com.drarinor.downloaderlib.utils.PlayerConfig;
import com.drarinor.videodownloader.AppTestSupport;
import com.drarinor.videodownloader.DownloaderMainActivity;
import com.drarinor.videodownloader.PluginSportsLinkActivity;
import com.drarinor.videodownloader.PrivateBrowserActivity;
import com.drarinor.videodownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import configserver.ConfigServer;

/**
 * The web videos tab of DownloaderMainActivity: the plugin list from the config host, its cache and
 * meta check, the empty view, and what a tapped entry opens.
 */
@RunWith(RobolectricTestRunner.class)
public class WebVideosTabTest {
    /**
     * The root is the served tree, with one subfolder per host: com.example.videodownloader for
     * plugin files, media.example for images.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Holds the plugin files for host com.example.videodownloader. setUp recreates it for each
     * test.
     */
    private File mPlugins;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.installedNow();
        // Registers the service binder so the activity's bind to DownloaderService gets a real
        // service.
        AppTestSupport.bindDownloaderService();
        // As on a device: mounted external storage, which the user let the app use.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Write permission is granted as a user would grant it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mPlugins = new File(tmp.getRoot(), "com.example.videodownloader");
        mPlugins.mkdirs();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /**
     * The meta text is what decides reuse of the cached list: the same meta keeps the cache, a new
     * one refetches. The list is comma-joined entry strings; dstr is fixed.
     */
    private void serve(String meta, String list) throws Exception {
        write("plugin.meta.txt", meta);
        write("plugin.txt", "{\"dstr\":\"none\",\"list\":[" + list + "]}");
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(mPlugins, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String entry(String title, String extra) {
        return "{\"t\":\"" + title + "\",\"d\":\"about " + title + "\",\"u\":\"http://media.example/" + title + "\""
                + extra + "}";
    }

    /**
     * Tab extra 1 selects the web tab. list says whether rows or the empty state are expected once
     * loading ends.
     */
    private DownloaderMainActivity startWebTab(boolean list) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloaderMainActivity.class)
                .putExtra(MainDownloadTabbedActivity.INT_EXTRA_CUR_TAB, 1);
        DownloaderMainActivity activity = Robolectric.buildActivity(DownloaderMainActivity.class, intent).setup().get();
        waitFor(activity, list);
        return activity;
    }

    /** Waits until the tab's progress is gone and its list (or its empty view) shows. */
    private void waitFor(DownloaderMainActivity activity, boolean list) throws Exception {
        // Up to 100 rounds of about 50 ms, roughly 5 s. If the state never arrives it returns
        // quietly, and the caller's assertions fail instead.
        for (int i = 0; i < 100; i++) {
            AppTestSupport.idleFor(50);
            View tab = webTab(activity).getView();
            // Loading counts as done only when the progress view is hidden and the presence of
            // rows matches list. For list false, that means zero rows.
            if (tab.findViewById(R.id.progressWebVideos).getVisibility() != View.VISIBLE
                    && (rows(activity).getChildCount() > 0) == list) {
                return;
            }
        }
    }

    private static VideosFromWeb webTab(DownloaderMainActivity activity) {
        // The tab is found by type among the fragments. An AssertionError names the failure if
        // none is present.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideosFromWeb) {
                return (VideosFromWeb) fragment;
            }
        }
        throw new AssertionError("no web tab");
    }

    private static RecyclerView rows(DownloaderMainActivity activity) {
        return (RecyclerView) webTab(activity).getView().findViewById(R.id.list);
    }

    private static List<String> titles(DownloaderMainActivity activity) {
        List<String> out = new ArrayList<>();
        RecyclerView list = rows(activity);
        // Only attached child views are read, so the titles cover the rows laid out, not every
        // adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.txtview_title)).getText().toString());
        }
        return out;
    }

    /**
     * A logo counts as loaded only once its drawable is a BitmapDrawable holding a bitmap.
     */
    private static boolean hasBitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    @Test
    public void listComesFromServerAndIsCachedUntilMetaChanges() throws Exception {
        // An 8x8 PNG is served as media.example/logo.png for the Alpha and Ad entries.
        BufferedImage png = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        File media = new File(tmp.getRoot(), "media.example");
        media.mkdirs();
        ImageIO.write(png, "png", new File(media, "logo.png"));
        // Four entries: Alpha with surl and a logo, plain Beta, Hidden with inv and th 48, and Ad
        // with ii and a logo.
        serve("1", entry("Alpha", ",\"surl\":1,\"lu\":\"http://media.example/logo.png\"") + ","
                + entry("Beta", "") + "," + entry("Hidden", ",\"inv\":1,\"th\":48") + ","
                + entry("Ad", ",\"ii\":1,\"lu\":\"http://media.example/logo.png\""));
        AppTestSupport.startServer(tmp.getRoot());

        DownloaderMainActivity activity = startWebTab(true);
        // Hidden is left out. The Ad row gives an empty title, hence the trailing empty item.
        assertEquals("[Alpha, Beta, ]", titles(activity).toString());
        View alpha = rows(activity).getChildAt(0);
        assertEquals("about Alpha", ((TextView) alpha.findViewById(R.id.txtview_description)).getText().toString());
        TextView url = alpha.findViewById(R.id.txtview_url);
        // surl makes the URL line visible; Beta lacks it, so its URL line is gone.
        assertEquals(View.VISIBLE, url.getVisibility());
        assertEquals("http://media.example/Alpha", url.getText().toString());
        assertEquals(View.GONE, rows(activity).getChildAt(1).findViewById(R.id.txtview_url).getVisibility());
        ImageView logo = alpha.findViewById(R.id.imgview_logo);
        // The logo loads in the background, so poll for up to about 5 s.
        for (int i = 0; i < 100 && !hasBitmap(logo); i++) {
            AppTestSupport.idleFor(50);
        }
        assertTrue(hasBitmap(logo));
        // Beta has no lu, so its logo view is gone.
        assertEquals(View.GONE, rows(activity).getChildAt(1).findViewById(R.id.imgview_logo).getVisibility());
        // An image entry shows its image alone.
        View ad = rows(activity).getChildAt(2);
        assertEquals(View.GONE, ad.findViewById(R.id.ll_webvideo_main).getVisibility());
        assertTrue(hasBitmap((ImageView) ad.findViewById(R.id.img_view_ad)));

        // Same meta: the cached list shows though the data is no longer served.
        new File(mPlugins, "plugin.txt").delete();
        // A new activity with the meta still at 1 must show the list from the cache.
        activity = startWebTab(true);
        assertEquals("[Alpha, Beta, ]", titles(activity).toString());

        // A changed meta fetches the data anew, here on a swipe.
        serve("2", entry("Gamma", ""));
        // Calls the refresh handler as a swipe would.
        webTab(activity).onRefresh();
        for (int i = 0; i < 100 && !titles(activity).contains("Gamma"); i++) {
            AppTestSupport.idleFor(50);
        }
        // Only Gamma shows, so the cached list was replaced, not extended.
        assertEquals("[Gamma]", titles(activity).toString());
    }

    @Test
    public void noServerShowsMessageItsButtonSearchesAndSwipeLoads() throws Exception {
        // The port is kept so the server can come back on the same one while the proxy properties
        // still point at it.
        int port = AppTestSupport.startServer(tmp.getRoot());
        ConfigServer.stop(); // the proxy now points at a closed port
        DownloaderMainActivity activity = startWebTab(false);
        View tab = webTab(activity).getView();
        // The empty state shows the no-plugins message.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_no_webvideos).getVisibility());
        assertEquals(activity.getString(R.string.msg_no_plugins_found),
                ((TextView) tab.findViewById(R.id.txt_view_no_webvideos)).getText().toString());

        tab.findViewById(R.id.btn_search_webvideos).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivateBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The search button opens the private browser with the default engine followed by the
        // URL-encoded query Hot Videos.
        assertEquals(Constants.getDefaultSearchEngine() + "Hot%20Videos", browser.getStringExtra(Intent.EXTRA_TEXT));

        serve("1", entry("Alpha", ""));
        // Restarting on the same port makes the proxy settings valid again.
        ConfigServer.start(port, tmp.getRoot());
        webTab(activity).onRefresh();
        // Waits for rows this time.
        waitFor(activity, true);
        assertEquals("[Alpha]", titles(activity).toString());
    }

    @Test
    public void tapOpensSportsAppOrBrowserAfterItsMessage() throws Exception {
        // The list's ask key holds the message text. The Asked entry's dmsg names that key, and
        // its dialog shows that text.
        write("plugin.meta.txt", "1");
        write("plugin.txt", "{\"ask\":\"Leave the app?\",\"list\":[" + entry("Sports", ",\"sports_url\":1") + ","
                + entry("App", ",\"ia\":1") + "," + entry("Web", "") + "," + entry("Asked", ",\"dmsg\":\"ask\"") + "]}");
        AppTestSupport.startServer(tmp.getRoot());
        DownloaderMainActivity activity = startWebTab(true);
        RecyclerView list = rows(activity);

        // An entry with sports_url opens PluginSportsLinkActivity with its URL and its title as
        // NAME.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PluginSportsLinkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://media.example/Sports", next.getStringExtra(PluginSportsLinkActivity.URL));
        assertEquals("Sports", next.getStringExtra(PluginSportsLinkActivity.NAME));

        // An entry with ia opens an ACTION_VIEW intent with its URL as data.
        list.getChildAt(1).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://media.example/App", next.getDataString());

        // A plain entry opens the private browser with its URL in EXTRA_TEXT.
        list.getChildAt(2).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivateBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://media.example/Web", next.getStringExtra(Intent.EXTRA_TEXT));

        list.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dmsg entry starts nothing until its dialog is confirmed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Leave the app?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://media.example/Asked", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void invisibleEntriesFollowAppsAndStayHiddenWhenNew() throws Exception {
        // Shared body: Shown without inv, Never with inv, Day with inv and th 24, plus two search
        // pairs, I/i and D/d.
        String list = "\"isearch\":\"I\",\"istr\":\"i\",\"dsearch\":\"D\",\"dstr\":\"d\",\"list\":["
                + entry("Shown", "") + "," + entry("Never", ",\"inv\":1") + "," + entry("Day", ",\"inv\":1,\"th\":24") + "]";
        // Without an apps key only Shown is kept, and the D/d pair is used.
        VideoFromWebData data = VideoFromWebData.parseData("{" + list + "}");
        assertEquals(1, data.mWebVideosList.size());
        assertEquals("D", data.mSearchUrl);
        assertEquals("d", data.mSearchString);


        // One of the listed apps installed: every invisible entry shows and the other search pair is used.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.partner";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // The apps value is comma-and-space separated; only its second package is installed.
        data = VideoFromWebData.parseData("{\"apps\":\"com.example.none, com.example.partner\"," + list + "}");
        // All three entries, Never and Day included, are now kept.
        assertEquals(3, data.mWebVideosList.size());
        assertEquals("I", data.mSearchUrl);
        assertEquals("i", data.mSearchString);
    }
}
