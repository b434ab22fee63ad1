/*
 * Checks each kind of link VideoPlayer can open, tapped as a user would. A test writes pages into
 * a temporary folder the local server serves, opens VideoPlayer with a link string, taps its first
 * row and builds whatever activity that started. It then waits for that activity to start
 * PlayerActivity and checks the stream URL, the Referer player header and the ad type. A listener
 * on the shared Volley queue records each queued request and counts finished ones. Tests use it to
 * read the headers of the n-th fetch and to wait for a number of responses. The mmsh kinds carry
 * their $-separated settings Base64-encoded after the scheme, as built by mmsh().
 */
package com.drarinor.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.drarinor.downloaderlib.utils.PlayerConfig;
import com.drarinor.videodownloader.utils.Activitylauncher;
import com.drarinor.videodownloader.volley.VolleySingleton;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * VideoPlayer's links, tapped as a user would: each kind resolves its stream from pages served by
 * the stub server and starts PlayerActivity with the stream, the link's player headers and ads.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamLinksTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /**
     * Root of the served pages; page() writes under it.
     */
    private File mSite;
    /**
     * The last VideoPlayer opened by tap(); the update test reads the activity it starts.
     */
    private VideoPlayer mPlayer;
    /** Every Volley request the app queues; how many were delivered, the last one when. */
    private final List<Request<?>> mRequests = new CopyOnWriteArrayList<>();
    /**
     * Volatile because Volley can report finished requests off the test thread while the test
     * polls these fields.
     */
    private volatile int mFinished;
    /**
     * Uptime of the latest finished request; the retry test times its delays from this value.
     */
    private volatile long mFinishedAt;
    private final RequestQueue.RequestEventListener mRecorder = new RequestQueue.RequestEventListener() {
        @Override
        public void onRequestEvent(Request<?> request, int event) {
            // Requests are added in queue order, so index 0 is the first fetch queued since setUp;
            // CopyOnWriteArrayList lets the test read the list while other threads add to it.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                mRequests.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                mFinishedAt = SystemClock.uptimeMillis();
                mFinished++;
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        AppTestSupport.installedNow();
        mSite = mTmp.newFolder();
        AppTestSupport.startServer(mSite);
        // Registered before any activity is built, so no fetch of the test goes unrecorded.
        VolleySingleton.getInstance().getRequestQueue().addRequestEventListener(mRecorder);
    }

    @After
    public void tearDown() {
        // Removes the recorder added in setUp, pairing the two calls.
        VolleySingleton.getInstance().getRequestQueue().removeRequestEventListener(mRecorder);
        AppTestSupport.stopServer();
    }

    private void page(String hostPath, String body) throws Exception {
        // The first path segment is the host folder, so "web.example/live.html" answers that
        // host's /live.html.
        File file = new File(mSite, hostPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    private static String mmsh(String scheme, String pairs) {
        // Builds the scheme, then "://live/", then the standard Base64 of the $-separated
        // settings.
        return scheme + "://live/" + Base64.getEncoder().encodeToString(pairs.getBytes(StandardCharsets.UTF_8));
    }

    /** Opens VideoPlayer as the sports list does, taps its first link; returns what it started. */
    private Intent tap(String dataUrl) throws Exception {
        // Gives the same "name" and "data_url" extras the sports list puts on the intent.
        return tap(new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class)
                .putExtra("name", "Match").putExtra("data_url", dataUrl));
    }

    private Intent tap(Intent intent) throws Exception {
        mPlayer = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        RecyclerView list = mPlayer.findViewById(R.id.list);
        // Every link shows three rows here; the first is tapped. The return value is null when the
        // tap starts no activity, as in the update test.
        assertEquals(3, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        return shadowOf(mPlayer).getNextStartedActivity();
    }

    private Activity start(Intent intent) throws Exception {
        // Builds whichever activity class the intent names, so one helper serves every link kind.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    /** Waits until the link activity starts something; returns that. */
    private Intent resolve(Activity link) throws Exception {
        // peek leaves the intent in place while polling; the final get consumes it.
        for (int i = 0; i < 100 && shadowOf(link).peekNextStartedActivity() == null; i++) {
            AppTestSupport.idleFor(100);
        }
        return shadowOf(link).getNextStartedActivity();
    }

    private static void assertPlays(Intent play, String url, String referer, int adType) {
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(url, play.getStringExtra("data_url"));
        Bundle headers = play.getBundleExtra(Activitylauncher.EXTRA_PLAYER_HEADERS);
        // A missing headers bundle reads as a null Referer.
        assertEquals(referer, headers == null ? null : headers.getString("Referer"));
        // -9 marks a missing ad-type extra, so it stays distinct from a value the app sets, such
        // as -1.
        assertEquals(adType, play.getIntExtra(Activitylauncher.EXTRA_AD_TYPE, -9));
    }

    private Map<String, String> headersOf(int index) throws Exception {
        // Headers of the index-th request queued since setUp, for example 1 for the second fetch.
        return mRequests.get(index).getHeaders();
    }

    private static JSRunnableActivity.MyJavascriptInterface js(Activity link) {
        // The object registered on the WebView as "HTMLOUT"; tests call processHTML on it directly
        // in place of a page script.
        return (JSRunnableActivity.MyJavascriptInterface) shadowOf((WebView) link.findViewById(R.id.webview)).getJavascriptInterface("HTMLOUT");
    }

    private static String lastLoadedData(Activity link) {
        // The HTML the activity last passed to loadData, that is, the page as it rewrote it.
        return shadowOf((WebView) link.findViewById(R.id.webview)).getLastLoadData().data;
    }

    private void awaitFinished(int count) throws Exception {
        // Counts finished requests since setUp, not since this call, so callers pass a running
        // total.
        for (int i = 0; i < 100 && mFinished < count; i++) {
            AppTestSupport.idleFor(100);
        }
        assertEquals(count, mFinished);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog exists or the latest one is not showing.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void httphostPlaysTheAddressInThePage() throws Exception {
        page("web.example/live.html", "<script>player({file: \"http://cdn.example/live.m3u8\"});</script>");
        // The refferer setting becomes the Referer header of the page fetch; plhead-Referer=ref
        // makes the player reuse that same value, as the assertions show.
        Activity link = start(tap("httphost://$http-raw=http://web.example/live.html$http-refferer=http://ref.example/"
                + "$http-plhead-Referer=ref$http-adm-typ=1"));
        assertEquals(LinkFromWebPage.class, link.getClass());
        assertPlays(resolve(link), "http://cdn.example/live.m3u8", "http://ref.example/", 1);
        assertEquals("http://ref.example/", headersOf(0).get("Referer"));
        // mmshf is an encoded httphost link
        assertEquals(LinkFromWebPage.class.getName(), tap(mmsh("mmshf", "$http-raw=x")).getComponent().getClassName());
        // So is a link given as the intent's data without the extra.
        assertEquals(LinkFromWebPage.class.getName(), tap(new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class)
                .setData(Uri.parse("httphost://$http-raw=x"))).getComponent().getClassName());
    }

    @Test
    public void mmshaFollowsItsPagesThenRunsThePageScript() throws Exception {
        // Each page embeds the next through an iframe; the search terms step2 and embed, split at
        // "&", pick which src to follow at each step.
        page("web.example/a.html", "<iframe src=\"http://web.example/step2.html\"></iframe>");
        page("web.example/step2.html", "<iframe src=\"http://web.example/embed.html\"></iframe>");
        page("web.example/embed.html", "<html><body><script>setup({\"file\": atob(\"aHR0cA\")});</script></body></html>");
        Activity link = start(tap(mmsh("mmsha", "$http-raw=http://web.example/a.html$http-searchtermforurl=step2&embed"
                + "$http-user-agent=iphone$http-plhead-Referer=url$http-adm-typ=3")));
        // Three fetches: the first page, then one for each followed iframe.
        awaitFinished(3);
        // Each followed fetch sends the page it came from as Referer; plhead-Referer=url later
        // gives the player the first page's address.
        assertEquals("http://web.example/a.html", headersOf(1).get("Referer"));
        assertEquals("http://web.example/step2.html", headersOf(2).get("Referer"));
        assertTrue(headersOf(2).get("User-Agent").contains("iPhone"));
        // The page's file expression is wrapped into a call to processHTML, inserted before
        // </body>, and the page is loaded into the WebView.
        assertTrue(lastLoadedData(link).contains("<script>window.HTMLOUT.processHTML(atob(\"aHR0cA\"))</script></body>"));
        js(link).processHTML("http://cdn.example/a.m3u8");
        assertPlays(shadowOf(link).getNextStartedActivity(), "http://cdn.example/a.m3u8", "http://web.example/a.html", 3);
    }

    @Test
    public void mmshbJoinsThePageLinkAndTheToken() throws Exception {
        // The page holds the Base64 stream prefix after the bsstart marker; the token is read
        // after the tknrspstart marker, and the played URL is prefix plus token.
        String part1 = Base64.getEncoder().encodeToString("http://cdn.example/b.m3u8?tk=".getBytes(StandardCharsets.UTF_8));
        page("web.example/b.html", "<script>var src = \"" + part1 + "\";</script>");
        page("web.example/token.json", "{\"token\":\"abc123\"}");
        Activity link = start(tap(mmsh("mmshb", "$http-raw=http://web.example/b.html$http-bsstart=src=\""
                + "$http-tokenurl=http://web.example/token.json$http-tknrspstart=\"token\":\"$http-adm-typ=1")));
        assertPlays(resolve(link), "http://cdn.example/b.m3u8?tk=abc123", null, 1);
        // The token fetch, request 1, sends the page's address as Referer; with no plhead setting
        // the player gets no Referer.
        assertEquals("http://web.example/b.html", headersOf(1).get("Referer"));
    }

    @Test
    public void mmshdAddsTheDownloadedScriptToThePage() throws Exception {
        // The downloaded script's placeholder takes the page's file expression, so the page's f(1)
        // ends up in go(f(1)) before </body>.
        page("web.example/play.js", "<script>go(%%funcplacehold%%)</script>");
        page("web.example/d.html", "<body><script>setup({\"file\": f(1)});</script></body>");
        Activity link = start(tap(mmsh("mmshd", "$http-raw=http://web.example/d.html$http-jsdowndurl=http://web.example/play.js"
                + "$http-sphead-X-Key=k1$http-adm-typ=1")));
        assertEquals(LinkFromJSWeb.class, link.getClass());
        awaitFinished(2);
        // A sphead setting adds that header to the script fetch, which is request 1.
        assertEquals("k1", headersOf(1).get("X-Key"));
        assertTrue(lastLoadedData(link).contains("<script>go(f(1))</script></body>"));
        js(link).processHTML("http://cdn.example/d.m3u8");
        assertPlays(shadowOf(link).getNextStartedActivity(), "http://cdn.example/d.m3u8", null, 1);
    }

    @Test
    public void mmsheAndMmshgAskTheLoadBalancer() throws Exception {
        page("web.example/e.html", "<script>play('live?pk=k9x8y7', \"go\");</script>");
        page("lb.example/ip.txt", "{\"ip\":\"10.0.0.7:1935\"}");
        Activity mmshe = start(tap(mmsh("mmshe", "$http-raw=http://web.example/e.html$http-loadbl=http://lb.example/ip.txt"
                + "$http-appstr=/live$http-plhead-Referer=url$rtmp-raw=/stream?")));
        assertEquals(LinkFromMMSHE.class, mmshe.getClass());
        // With no adm-typ, this kind still sets the ad extra, to -1, unlike the -9 that marks a
        // missing extra.
        assertPlays(resolve(mmshe), "rtmp://10.0.0.7:1935/live/stream?pk=k9x8y7", "http://web.example/e.html", -1);

        Activity mmshg = start(tap(mmsh("mmshg", "$http-loadbl=http://lb.example/ip.txt$http-prefixip=rtmpt://"
                + "$http-appstr=/app$http-adm-typ=1$rtmp-raw=/ch1")));
        assertEquals(LinkFromMMSHG.class, mmshg.getClass());
        assertPlays(resolve(mmshg), "rtmpt://10.0.0.7:1935/app/ch1", null, 1);

        Intent rtmphost = tap("rtmphost://$http-raw=http://web.example/e.html$rtmp-raw=/s");
        assertEquals(LinkFromMMSHE.class.getName(), rtmphost.getComponent().getClassName());
        // rtmphost is not encoded; the text after "://" goes to LinkFromMMSHE unchanged as
        // data_url.
        assertEquals("$http-raw=http://web.example/e.html$rtmp-raw=/s", rtmphost.getStringExtra("data_url"));
    }

    @Test
    public void mmshcLoadsThePageWhoseScriptHandsOverTheStream() throws Exception {
        // No page is written, because this kind loads the raw address straight into the WebView
        // instead of fetching it through Volley.
        Activity link = start(tap(mmsh("mmshc", "$http-raw=http://web.example/c.html$http-plhead-Referer=url$http-adm-typ=1")));
        assertEquals(LinkWithWebpage.class, link.getClass());
        assertEquals("http://web.example/c.html", shadowOf((WebView) link.findViewById(R.id.webview)).getLastLoadedUrl());
        js(link).processHTML("http://cdn.example/c.m3u8");
        assertPlays(shadowOf(link).getNextStartedActivity(), "http://cdn.example/c.m3u8", "http://web.example/c.html", 1);
    }

    @Test
    public void mmshhPlaysItsRawLinkAndOtherLinksGoToThePlayer() throws Exception {
        // mmshh starts PlayerActivity directly from the tap, and Referer=url gives the raw link
        // itself as the Referer.
        Intent play = tap(mmsh("mmshh", "$http-raw=http://cdn.example/direct.m3u8$http-plhead-Referer=url$http-adm-typ=3"));
        assertPlays(play, "http://cdn.example/direct.m3u8", "http://cdn.example/direct.m3u8", 3);
        // A plain http link also goes straight to the player, with no headers and no ad-type
        // extra.
        assertPlays(tap("http://cdn.example/clip.mp4"), "http://cdn.example/clip.mp4", null, -9);
    }

    @Test
    public void unknownMmshSchemeAsksForTheUpdate() throws Exception {
        // Serves a copy of the app's config file, so the update check has update details to load.
        page("com.example.videodownloader/config.txt", new String(Files.readAllBytes(
                new File("stubs/config/com.example.videodownloader/config.txt").toPath()), StandardCharsets.UTF_8));
        // An unknown mmsh scheme starts no activity and asks for an update instead.
        assertNull(tap("mmshz://live/abc"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.player_update_req_desc), dialogMessage());
        // Waits for the config to load with its update title, so the positive button opens the
        // update details rather than a default.
        for (int i = 0; i < 100 && (PlayerConfig.getConfigData() == null
                || !"Update available".equals(PlayerConfig.getConfigData().mUpdateInfo.mTitle)); i++) {
            AppTestSupport.idleFor(100);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A newer version of the app is available.", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second positive button opens the update page from VideoPlayer.
        assertEquals("http://media.example/app/update.html", shadowOf(mPlayer).getNextStartedActivity().getDataString());
    }

    /**
     * A page without the address is fetched again after "delay" ms until "time" fetches were made,
     * then the error dialog tells why.
     */
    @Test
    public void pagesWithoutTheAddressRetryThenShowTheError() throws Exception {
        page("web.example/blocked.html", "<body>This stream is blocked on order of the government.</body>");
        // time=2 allows two fetches; delay=1500 is the gap in ms after a response before the next
        // one.
        String pairs = "$http-raw=http://web.example/blocked.html$http-time=2$http-delay=1500";
        String[] links = {"httphost://" + pairs, mmsh("mmsha", pairs + "$http-searchtermforurl=m3u8"), mmsh("mmshd", pairs),
                mmsh("mmshe", pairs + "$rtmp-raw=/s")};
        for (String url : links) {
            int before = mRequests.size();
            start(tap(url));
            awaitFinished(before + 1);
            // Brings the clock to 1499 ms after the first response. For example, finished at 10000
            // and now 10020 means idling 1479 ms, to 11499, one ms short of the retry.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(mFinishedAt + 1499 - SystemClock.uptimeMillis()));
            assertEquals(url, before + 1, mRequests.size());
            assertNull(url, dialogMessage());
            // The last millisecond makes the delay due, so the second fetch is queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            awaitFinished(before + 2);
            // 5000 ms after the second response, no third fetch is made, and the error dialog
            // explains the block.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            assertEquals(url, before + 2, mRequests.size());
            assertTrue(url, dialogMessage().contains("not available in your country"));
            // Dismissed so the next link's checks see no showing dialog left from this one.
            ShadowDialog.getLatestDialog().dismiss();
        }
        int before = mRequests.size();
        // A missing page ends after one response with the general error rather than a retry.
        start(tap(mmsh("mmshb", "$http-raw=http://web.example/missing.html")));
        awaitFinished(before + 1);
        assertEquals("Sorry, this video cannot be played.", dialogMessage());
    }
}
