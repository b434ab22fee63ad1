/*
 * Tests PlayerConfig's hourly fetch limit, its string rules and its choice of external downloader,
 * each against a freshly parsed config. setUp and useStored clear the static mConfiData by
 * reflection, so PlayerConfig cannot answer from a config parsed by an earlier test. useStored
 * also writes the JSON under PLAYERS_SUPPORTED in the default preferences. The fetch test serves a
 * copied stub config through the local server acting as the http proxy. It then polls the search
 * engine value until the background download lands.
 */
package com.drarinor.downloaderlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.drarinor.downloaderlib.entity.ConfigData;
import com.drarinor.downloaderlib.utils.Constants;
import com.drarinor.downloaderlib.utils.PlayerConfig;
import com.drarinor.videodownloader.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Objects;

/**
 * The player config: fetched from the config host at most once an hour, and the rules its values
 * drive (search engine, special search keys, external downloaders).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerConfigTest {
    /**
     * The folder's root is the served tree, with one subfolder per host name, such as
     * com.example.videodownloader.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Gives the app a first install time of now, as a fresh install on a device would have.
        AppTestSupport.installedNow();
        // The field is static, so set(null, null) clears it without needing an instance.
        Field field = PlayerConfig.class.getDeclaredField("mConfiData");
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void tearDown() {
        // This also clears the proxy properties, so later tests do not send http through a stopped
        // server.
        AppTestSupport.stopServer();
    }

    /**
     * This writes the JSON first and then clears the cached parse. The next PlayerConfig call
     * therefore sees only this stored text.
     */
    private static void useStored(String json) throws Exception {
        DownloadApplication.storeInDefaultPref(PlayerConfig.PLAYERS_SUPPORTED, json);
        Field field = PlayerConfig.class.getDeclaredField("mConfiData");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Starts a download and polls up to 60 rounds of about 50 ms, roughly 3 s, until the default
     * search engine differs from old. It returns whatever value is current then. A download that
     * never lands therefore shows up as the old value in the caller's assertion. With old null,
     * the first stored value ends the wait.
     */
    private static String sbaseAfterFetch(String old) throws Exception {
        ConfigData.downloadPlayerConfig();
        for (int i = 0; i < 60 && Objects.equals(old, PlayerConfig.getDefaultSearchEngine()); i++) {
            AppTestSupport.idleFor(50);
        }
        return PlayerConfig.getDefaultSearchEngine();
    }

    @Test
    public void configIsFetchedAtMostOnceAnHour() throws Exception {
        File config = new File(tmp.getRoot(), "com.example.videodownloader/config.txt");
        config.getParentFile().mkdirs();
        // The path is relative to the working directory: the same stub config the app start tests
        // serve.
        Files.copy(new File("stubs/config/com.example.videodownloader/config.txt").toPath(), config.toPath());
        AppTestSupport.startServer(tmp.getRoot());

        // In a fresh preference store no download time is recorded yet, so a refresh is due.
        assertTrue(PlayerConfig.shouldRefreshPlayerConfig());
        assertEquals("http://search.example/search?q=", sbaseAfterFetch(null));
        ConfigData data = PlayerConfig.getConfigData();
        // Each list prints as one bracketed entry, so each holds exactly one package in the stub.
        assertEquals("[com.example.downloader]", data.mExternalDownloader.toString());
        assertEquals("[com.example.videoplayer]", data.mDownloadedVideoPlayer.toString());
        assertEquals("[com.example.streamplayer]", data.mPreviewVideoPlayer.toString());
        assertEquals(1, data.mUpdateInfo.mCurVersion);
        assertEquals("http://media.example/app/update.html", data.mUpdateInfo.mRedirectUrl);
        assertEquals("com.example.ytdownloader.MainActivity", data.mYoutubeDoanloadAppData.mClassName);
        assertEquals("url", data.mYoutubeDoanloadAppData.mKeyToSendUrl);

        // Within the hour a changed file is not fetched.
        Files.write(config.toPath(), "{\"sbase\":\"http://other.example/?q=\"}".getBytes(StandardCharsets.UTF_8));
        // The fetch above recorded its time, so no refresh is due yet. The 500 ms idle below gives
        // a fetch that wrongly started time to land and fail the next assertion.
        assertFalse(PlayerConfig.shouldRefreshPlayerConfig());
        ConfigData.downloadPlayerConfig();
        AppTestSupport.idleFor(500);
        assertEquals("http://search.example/search?q=", PlayerConfig.getDefaultSearchEngine());

        // An hour later it is, and it replaces the stored config.
        DownloadApplication.getDefaultPref().edit().putLong("CONFIG_DOWNLODED_TIME",
                System.currentTimeMillis() - PlayerConfig.MILLISEC_IN_A_HOUR - 1000).commit();
        // The stored download time was pushed back an hour and a second, so this fetch runs. The
        // old value is passed so the poll waits for the change.
        assertEquals("http://other.example/?q=", sbaseAfterFetch("http://search.example/search?q="));
        // The new file has no downloaders key, so the stored config is replaced as a whole, not
        // merged, and the list is null.
        assertNull(PlayerConfig.getConfigData().mExternalDownloader);
    }

    @Test
    public void searchKeysAndEngineRules() throws Exception {
        // The stored config holds special keys default and trailer, attach string hd, an sbase
        // without http, an update object with only v, and a YouTube object with only durl.
        useStored("{\"specialsearchkey\":[\"default\",\"trailer\"],\"strtoattach\":\"hd\",\"sbase\":\"search.example\","
                + "\"update\":{\"v\":2},\"youtube.\":{\"durl\":\"http://media.example/a.apk\"}}");
        // Worked cases as asserted. "new Trailer" differs from "new trailer" only in case yet
        // comes back unchanged. "trailer hd 2" already holds the attach string and is unchanged
        // too.
        assertEquals("hot dance hd", PlayerConfig.getAttachedUrl("hot dance"));
        assertEquals("new trailer hd", PlayerConfig.getAttachedUrl("new trailer"));
        assertEquals("new Trailer", PlayerConfig.getAttachedUrl("new Trailer"));
        assertEquals("trailer hd 2", PlayerConfig.getAttachedUrl("trailer hd 2"));
        // A search base that is not http gives the default engine.
        assertEquals(Constants.DEFAULT_SEARCH_ENGINE_URL, Constants.getDefaultSearchEngine());
        // Update and YouTube data lacking their required keys are left out.
        assertNull(PlayerConfig.getConfigData().mUpdateInfo);
        // The YouTube object carries only durl, so no YouTube app data is returned.
        assertNull(PlayerConfig.getYoutubeDownloadAppData());

        // Without a config nothing is attached.
        useStored("");
        // With an empty stored config the query comes back exactly as given.
        assertEquals("hot dance", PlayerConfig.getAttachedUrl("hot dance"));
    }

    @Test
    public void externalDownloaderIsTheFirstInstalledElseItsInstallIsOffered() throws Exception {
        // A plain activity is enough to host the install dialog and record started activities.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        useStored("{\"downloaders\":[\"com.example.one\",\"com.example.two\"]}");
        // Neither package is installed and there is no mbase, so the call reports false.
        assertFalse(PlayerConfig.launchExternalDownloader(activity, "http://media.example/v.mp4"));

        useStored("{\"downloaders\":[\"com.example.one\",\"com.example.two\"],\"mbase\":\"market://details?id=\"}");
        // With mbase present, the install offer is shown, a dialog, and the call reports true.
        assertTrue(PlayerConfig.launchExternalDownloader(activity, "http://media.example/v.mp4"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The market URI is mbase followed by the first listed package, com.example.one, although
        // two are listed.
        assertEquals("market://details?id=com.example.one", shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo two = new PackageInfo();
        two.packageName = "com.example.two";
        // Only the second package is installed, so it is the first installed one in list order and
        // gets the launch.
        shadowOf(activity.getPackageManager()).installPackage(two);
        assertTrue(PlayerConfig.launchExternalDownloader(activity, "http://media.example/v.mp4"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent targets that package and carries the video URL as its data.
        assertEquals("com.example.two", intent.getPackage());
        assertEquals("http://media.example/v.mp4", intent.getDataString());
    }
}
