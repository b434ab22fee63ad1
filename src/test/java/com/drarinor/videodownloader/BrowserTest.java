/*
 * Drives PrivateBrowserActivity through Robolectric's WebView shadow. setUp copies the stub config
 * and a 2048-byte sample.mp4 into the served folder, starts the proxy server and clears the static
 * parsed config. Tests type into the search field and submit with its editor action. They simulate
 * page loads by calling the WebView client directly and hand HTML to the HTMLOUT JavaScript
 * interface as the injected script would. Dialogs, toasts and started intents are read back from
 * shadows after idling the main looper.
 */
package com.drarinor.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.drarinor.downloaderlib.DownloadApplication;
import com.drarinor.downloaderlib.adapters.EmbededVideoAdapter;
import com.drarinor.downloaderlib.entity.ConfigData;
import com.drarinor.downloaderlib.utils.PlayerConfig;
import com.drarinor.videodownloader.netlinkentity.PlayerLinkUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * The private browser: URL or search entry, the videos found in a page with their sizes, download,
 * play, the YouTube path and its menu. The config comes from the stub server (stubs/config).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * VIDEO lies under PAGE. The page's relative link /videos/sample.mp4 resolves to the same
     * address.
     */
    private static final String PAGE = "http://media.example/videos/";
    private static final String VIDEO = "http://media.example/videos/sample.mp4";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.installedNow();
        AppTestSupport.bindDownloaderService();
        File config = new File(tmp.getRoot(), "com.example.videodownloader");
        config.mkdirs();
        Files.copy(new File("stubs/config/com.example.videodownloader/config.txt").toPath(),
                new File(config, "config.txt").toPath());
        File videos = new File(tmp.getRoot(), "media.example/videos");
        videos.mkdirs();
        // 2048 zero bytes, which the size column later shows as 2.00 KB.
        Files.write(new File(videos, "sample.mp4").toPath(), new byte[2048]);
        AppTestSupport.startServer(tmp.getRoot());
        // Cleared after the server starts, so the next config read comes from this test's
        // preferences or a fresh fetch.
        resetPlayerConfig();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** PlayerConfig keeps the parsed config in a static that outlives a test's preferences. */
    static void resetPlayerConfig() throws Exception {
        Field field = PlayerConfig.class.getDeclaredField("mConfiData");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void waitForConfig() throws Exception {
        // Polls up to 100 rounds of about 50 ms, then fails if no config was parsed.
        for (int i = 0; i < 100 && PlayerConfig.getConfigData() == null; i++) {
            AppTestSupport.idleFor(50);
        }
        assertNotNull(PlayerConfig.getConfigData());
    }

    private static PrivateBrowserActivity browser(Intent intent) {
        PrivateBrowserActivity activity = Robolectric.buildActivity(PrivateBrowserActivity.class, intent).setup().get();
        // Runs the posts queued during create before the test inspects the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** As another app shares a link (or the web tab opens an entry). */
    private static PrivateBrowserActivity browserOn(String url) {
        return browser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
                .setClass(RuntimeEnvironment.getApplication(), PrivateBrowserActivity.class));
    }

    private static WebView web(PrivateBrowserActivity activity) {
        return activity.findViewById(R.id.web);
    }

    private static String loaded(PrivateBrowserActivity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    private static PrivateBrowserActivity.MyJavascriptInterface page(PrivateBrowserActivity activity) {
        // HTMLOUT is the interface name used in the javascript: URLs the activity loads.
        return (PrivateBrowserActivity.MyJavascriptInterface) shadowOf(web(activity)).getJavascriptInterface("HTMLOUT");
    }

    /**
     * What a WebView tells its client about a loaded page; Robolectric's own callbacks would also
     * run for every script URL, and its getUrl would give the last script.
     */
    private static void pageLoaded(PrivateBrowserActivity activity, String url) {
        WebView web = web(activity);
        // The start and finish callbacks run in that order, and the URL is then pushed to history
        // so it becomes the current entry.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(web).pushEntryToHistory(url);
    }

    private static String enter(PrivateBrowserActivity activity, String text) {
        AutoCompleteTextView search = activity.findViewById(R.id.search);
        search.setText(text);
        // IME_ACTION_GO submits the text as the keyboard's Go key would; the returned value is
        // whatever the WebView loaded last.
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        return loaded(activity);
    }

    private static boolean shows(View view, String text) {
        // Exact-text match, searched depth first through the whole view tree.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void menuOpensBrowserThatLoadsUrlsAndSearches() throws Exception {
        // Without extras the main activity opens its default tab and starts the config fetch.
        DownloaderMainActivity main = Robolectric.buildActivity(DownloaderMainActivity.class).setup().get();
        waitForConfig();
        shadowOf(main).clickMenuItem(R.id.action_browser);
        PrivateBrowserActivity activity = browser(shadowOf(main).getNextStartedActivity());

        // A full URL is loaded unchanged.
        assertEquals(PAGE, enter(activity, PAGE));
        // A plain word is appended to the config's sbase.
        assertEquals("http://search.example/search?q=cats", enter(activity, "cats"));
        // A special key gets the config's string attached.
        assertEquals("http://search.example/search?q=movie+trailer+hd", enter(activity, "movie trailer"));
        // The query already holds hd, so nothing is attached. Spaces become plus signs.
        assertEquals("http://search.example/search?q=trailer+hd", enter(activity, "trailer hd"));
        // Blank text loads nothing new and shows a toast instead.
        enter(activity, "  ");
        assertEquals("Please enter valid URL", ShadowToast.getTextOfLatestToast());

        // Without a config: the default engine and nothing attached.
        DownloadApplication.getDefaultPref().edit().remove(PlayerConfig.PLAYERS_SUPPORTED).commit();
        resetPlayerConfig();
        // Without a config the query goes to the built-in video search, and trailer gets nothing
        // attached.
        assertEquals("https://www.google.com/search?tbm=vid&q=movie+trailer", enter(activity, "movie trailer"));
    }

    @Test
    public void pageVideosAreListedWithSizesThenDownloadedOrPlayed() throws Exception {
        // No main activity is started here, so the fetch is triggered directly.
        ConfigData.downloadPlayerConfig();
        waitForConfig();
        PrivateBrowserActivity activity = browserOn(PAGE);
        assertEquals(PAGE, loaded(activity));
        pageLoaded(activity, PAGE);
        // After the page finishes, the activity injects a script that calls storePageVideos.
        assertTrue(loaded(activity).startsWith("javascript:window.HTMLOUT.storePageVideos("));
        String html = "<head><title>Videos</title></head><body><video src=\"" + VIDEO + "\"></video>"
                + "<a href=\"/videos/sample.mp4\">again</a></body>";

        // The video tag and the relative link point at the same file, and one video is counted.
        page(activity).storePageVideos(html);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(activity.getWindow().getDecorView(), "1 Videos found in this page."));

        // The floating button asks the page for its HTML through processHTML.
        activity.findViewById(R.id.fab).performClick();
        assertTrue(loaded(activity).startsWith("javascript:window.HTMLOUT.processHTML("));
        page(activity).processHTML(html);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.video_listview);
        // Measure and layout make the RecyclerView create its child rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("sample.mp4", ((TextView) row.findViewById(R.id.txt_embed_video_url)).getText().toString());
        TextView size = row.findViewById(R.id.item_size);
        // The size arrives from a background request. The row is read again each round in case it
        // was rebound.
        for (int i = 0; i < 100 && !"2.00 KB".equals(size.getText().toString()); i++) {
            AppTestSupport.idleFor(50);
            size = list.getChildAt(0).findViewById(R.id.item_size);
        }
        assertEquals("2.00 KB", size.getText().toString());

        // No external downloader installed: the download dialog with the URL.
        row = list.getChildAt(0);
        // com.example.downloader is not installed, so tapping the row opens the download dialog
        // filled with the URL.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText url = ShadowDialog.getLatestDialog().findViewById(R.id.url);
        assertEquals(VIDEO, url.getText().toString());

        PackageInfo downloader = new PackageInfo();
        downloader.packageName = "com.example.downloader";
        // com.example.downloader is the external downloader named in the stub config.
        shadowOf(activity.getPackageManager()).installPackage(downloader);
        row.performClick();
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.downloader", external.getPackage());
        assertEquals(VIDEO, external.getDataString());

        EmbededVideoAdapter.ViewHolder holder = (EmbededVideoAdapter.ViewHolder) list.getChildViewHolder(row);
        // The play action is sent straight to the row's menu listener.
        holder.onMenuItemClick(new RoboMenuItem(R.id.popup_action_play));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(VIDEO, play.getStringExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA));
    }

    @Test
    public void onlyAVideoAddressOpensTheDownloadDialog() throws Exception {
        PrivateBrowserActivity activity = browserOn(PAGE);
        // A host that merely holds a video suffix is a page.
        pageLoaded(activity, "http://www.avis.example/");
        // No dialog appears, since the host only contains a video suffix.
        assertNull(ShadowDialog.getLatestDialog());
        // A query string after .mp4 still counts as a video address.
        pageLoaded(activity, VIDEO + "?t=1");
        assertEquals(VIDEO + "?t=1", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.url)).getText().toString());
    }

    @Test
    public void pageWithoutVideosToastsAndYoutubeFollowsConfig() throws Exception {
        ConfigData.downloadPlayerConfig();
        waitForConfig();
        PrivateBrowserActivity activity = browserOn(PAGE);
        pageLoaded(activity, PAGE);
        String html = "<head><title>Text</title></head><body><p>No videos here</p></body>";
        page(activity).processHTML(html);
        shadowOf(Looper.getMainLooper()).idle();
        // A page without videos shows the msg_no_video toast.
        assertEquals(activity.getString(R.string.msg_no_video), ShadowToast.getTextOfLatestToast());

        // The menu: refresh reloads the page, settings opens the settings.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Refresh loads PAGE again.
        assertEquals(PAGE, loaded(activity));
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // YouTube without its downloader app: the config's message offers the app's download.
        String youtube = "http://m.youtube.com/watch?v=abc";
        // An m.youtube.com page takes the YouTube path when its HTML is processed.
        pageLoaded(activity, youtube);
        page(activity).processHTML(html);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog text is the message from the config's YouTube data.
        assertEquals(PlayerConfig.getYoutubeDownloadAppData().mDialogMessage,
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming starts the app's download and shows its progress text.
        assertTrue(shows(activity.getWindow().getDecorView(), "Please wait... Download of ytdownloader.apk starts soon..."));

        // With the app installed, the page goes to it.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.ytdownloader";
        shadowOf(activity.getPackageManager()).installPackage(app);
        // With the package installed, the same HTML now launches the config's class, passing the
        // page URL under key url.
        page(activity).processHTML(html);
        shadowOf(Looper.getMainLooper()).idle();
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.ytdownloader.MainActivity", launched.getComponent().getClassName());
        assertEquals(youtube, launched.getStringExtra("url"));
    }
}
