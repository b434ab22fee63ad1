/*
 * Drives the downloader end to end under Robolectric against an in-process HttpServer on loopback
 * that serves 3 MB plus 1000 bytes of seeded random data, records each Range header it honours and
 * can stall ranged bodies on a latch. Each test starts downloads through the main activity or
 * DownloadInitializerThread, then polls the service's live item list with waitUntil, idling the
 * app between checks, until an item finishes, fails or pauses. Assertions compare the written file
 * with the served bytes and read the database, notifications and the downloads list's rows and
 * popup. The other two test classes here reuse resetDb and waitUntil.
 */
package com.drarinor.downloaderlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarinor.downloaderlib.entity.DownloadItem;
import com.drarinor.downloaderlib.services.DownloaderService;
import com.drarinor.downloaderlib.sqlite.DownloadDBHelper;
import com.drarinor.downloaderlib.sqlite.SQLliteUtils;
import com.drarinor.downloaderlib.threads.DownloadInitializerThread;
import com.drarinor.downloaderlib.utils.HtmlLinkListner;
import com.drarinor.videodownloader.AppTestSupport;
import com.drarinor.videodownloader.DownloaderMainActivity;
import com.drarinor.videodownloader.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The download engine from the app's start: DownloaderMainActivity on its downloads tab, bound to
 * DownloaderService, downloading from a server on loopback that answers ranges (or ignores them,
 * under /norange), sends no length (/chunked/), HTML (*.html), 404 (/missing) and holds range
 * bodies after 4 KB until the test opens its gate (/gated).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 3 × 1048576 + 1000 = 3146728 bytes: six full 512 KB blocks and a 1000-byte seventh.
     */
    private final byte[] mData = new byte[3 * 1024 * 1024 + 1000];
    /**
     * Handler threads from the cached pool append while the test thread reads, hence the
     * synchronized wrapper; only ranges the server honours are recorded.
     */
    private final List<String> mRanges = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A count of 0 lets gated bodies flow at once; tests swap in a latch of 1 before a gated
     * download, and volatile makes the new latch visible to handler threads that read the field
     * later.
     */
    private volatile CountDownLatch mGate = new CountDownLatch(0);
    private HttpServer mServer;
    private ActivityController<DownloaderMainActivity> mController;
    private DownloaderService mService;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.installedNow();
        resetDb();
        // Seed 3 makes the served bytes the same in every run.
        new Random(3).nextBytes(mData);
        // Port 0 takes any free port on loopback; url() reads back the one chosen.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        // Each connection gets its own pooled thread, so a reply waiting on the gate does not hold
        // up the probe or other blocks.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
        AppTestSupport.startServer(new File("stubs/config"));
        // Tests poll this bound service's item list.
        mService = AppTestSupport.bindDownloaderService();
        mController = Robolectric.buildActivity(DownloaderMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloaderMainActivity.class)
                        .putExtra(MainDownloadTabbedActivity.INT_EXTRA_CUR_TAB, 2)).setup();
        AppTestSupport.idleFor(300);
    }

    @After
    public void tearDown() throws Exception {
        // Opening the gate first frees any handler thread still waiting, then the server stops
        // with no grace delay.
        mGate.countDown();
        mServer.stop(0);
        AppTestSupport.stopServer();
        resetDb();
    }

    /** The DB helper keeps the first test's context; each test's app has its own files. */
    static void resetDb() throws Exception {
        // Reflection reaches the private static singleton; closing it before clearing releases the
        // database the last test opened, and a later getInstance finds no instance left from it.
        Field field = DownloadDBHelper.class.getDeclaredField("smInstance");
        field.setAccessible(true);
        if (field.get(null) != null) {
            ((DownloadDBHelper) field.get(null)).close();
        }
        field.set(null, null);
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls up to 300 times with AppTestSupport.idleFor(100) between checks, so main-looper
        // work such as status and list updates can run; the final call is asserted, so a condition
        // still false after the last round fails the test.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            AppTestSupport.idleFor(100);
        }
        assertTrue(condition.call());
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Picks the reply by path: any *.html gets a small page with 200, other /missing paths get
        // 404, any other path with a Range header gets that slice with 206 unless under /norange,
        // and the rest get the whole data with 200, any Range ignored.
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        byte[] body = mData;
        int code = 200;
        if (path.endsWith(".html")) {
            body = "<html><body>page</body></html>".getBytes("UTF-8");
        } else if (path.startsWith("/missing")) {
            body = "no such file here".getBytes("UTF-8");
            code = 404;
        } else if (range != null && !path.startsWith("/norange")) {
            mRanges.add(range);
            // Parses bytes=from-to with both ends present; bytes=3145728-3146727 gives 1000 bytes,
            // and an end past the data is clamped to its last byte, 3146727.
            String[] ends = range.substring("bytes=".length()).split("-");
            int from = Integer.parseInt(ends[0]);
            int to = Math.min(Integer.parseInt(ends[1]), mData.length - 1);
            body = Arrays.copyOfRange(mData, from, to + 1);
            code = 206;
            // Content-Range gives the slice over the full length, so a ranged reply also tells the
            // client the total size.
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + mData.length);
        }
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8"
                : code == 404 ? "text/plain" : "video/mp4");
        // HttpServer treats a length of 0 as chunked transfer, so /chunked/ paths reach the app
        // with no Content-Length.
        exchange.sendResponseHeaders(code, path.contains("/chunked/") ? 0 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            // Only gated ranged replies are split, the probe included: the first 4096 bytes, or
            // the whole slice if smaller, are flushed, then the thread waits up to 20 seconds on
            // the current gate before writing the rest.
            int first = path.startsWith("/gated") && code == 206 ? Math.min(4096, body.length) : body.length;
            out.write(body, 0, first);
            out.flush();
            if (first < body.length) {
                mGate.await(20, TimeUnit.SECONDS);
            }
            out.write(body, first, body.length - first);
        } catch (IOException | InterruptedException e) {
            // the app closed the connection after reading the headers
        }
        exchange.close();
    }

    private String url(String path) {
        // Uses the numeric loopback address and the port bound in setUp.
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    private DownloadItem startAndWait(String path, final Callable<Boolean> until) throws Exception {
        // Starts through the activity with four threads into the temporary folder; the wait covers
        // both the item appearing and the caller's condition.
        mController.get().startDownloadInitializer(tmp.getRoot().getPath(), "clip.mp4", url(path), 4);
        waitUntil(() -> !mService.getmAllDownloadingUrlInfo().isEmpty() && until.call());
        return mService.getmAllDownloadingUrlInfo().get(0);
    }

    private DownloadItem first() {
        // The newest item is at index 0: in the two-download tests the one started second sits
        // there.
        return mService.getmAllDownloadingUrlInfo().get(0);
    }

    private RecyclerView list() {
        // Coming back to the tab (from the browser, say) refreshes it.
        mController.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = mController.get().findViewById(R.id.download_recycle_view);
        // A fixed 480 × 800 measure and layout gives the RecyclerView a size, so it lays out its
        // rows and getChildAt(0) is the first one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Collects the text of every visible TextView, buttons included, depth first in child order; a
     * hidden view adds no text, but its children are still visited.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Opens the row's popup and picks the action with that title. */
    private void popup(RecyclerView list, String title) {
        // The row's more button shows a popup window; its menu is the first ListView in the
        // window's content.
        list.getChildAt(0).findViewById(R.id.item_more).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView menu = findList(content);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                // A null view is enough for performItemClick, which passes the position to the
                // menu's listener; idling runs the chosen action.
                menu.performItemClick(null, i, 0);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        fail(title + " is not in the popup");
    }

    /**
     * Depth-first search returning the first ListView found, or null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void rangeDownloadInFourThreadsIsStoredNotifiedListedAndReloaded() throws Exception {
        DownloadItem item = startAndWait("/files/clip.mp4", () -> first().ismIsFinished());

        assertArrayEquals(mData, Files.readAllBytes(new File(tmp.getRoot(), "clip.mp4").toPath()));
        // The probe and one request a 512 KB block, in 7 blocks
        assertEquals(8, mRanges.size());
        // The seventh block begins at 6 × 524288 = 3145728 and is requested only up to the file's
        // last byte, 3146727.
        assertTrue(mRanges.toString(), mRanges.contains("bytes=3145728-3146727"));
        List<DownloadItem> stored = SQLliteUtils.getAllEntries(DownloadDBHelper.getInstance().getReadableDatabase());
        assertEquals(item.getmId(), stored.get(0).getmId());
        assertTrue(stored.get(0).ismIsFinished());

        // Notifications are tagged NewDownload with the item's database id cast to int; once
        // finished, the same slot carries the finished text.
        Notification finished = shadowOf(notifications()).getNotification("NewDownload", (int) item.getmId());
        assertEquals("clip.mp4", finished.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Finished Download.", finished.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        List<String> row = new ArrayList<>();
        texts(list().getChildAt(0), row);
        // 3146728 / 1048576 is about 3.001, shown as 3.00 MB.
        assertTrue(row.toString(), row.containsAll(Arrays.asList("clip.mp4", "3.00 MB", "Finished")));

        // The app started again: a new service reads the stored item
        DownloaderService restarted = Robolectric.setupService(DownloaderService.class);
        assertEquals("clip.mp4", restarted.getmAllDownloadingUrlInfo().get(0).getmFileName());
        assertTrue(restarted.getmAllDownloadingUrlInfo().get(0).ismIsFinished());
    }

    @Test
    public void serverIgnoringRangeOrSendingNoLengthGetsTheWholeFileInOneThread() throws Exception {
        // /norange answers 200 with the whole body, so the engine falls back to one stream and
        // still writes every byte.
        startAndWait("/norange/clip.mp4", () -> first().ismIsFinished());
        assertArrayEquals(mData, Files.readAllBytes(new File(tmp.getRoot(), "clip.mp4").toPath()));
        assertEquals("3.00 MB", first().getmSizeInfoDisplay());

        // The second start also lands at index 0, so the condition waits for two items and the new
        // one finishing.
        startAndWait("/norange/chunked/clip.mp4",
                () -> mService.getmAllDownloadingUrlInfo().size() == 2 && first().ismIsFinished());
        // clip.mp4 already exists, so this copy is saved as clip_(2).mp4; with no Content-Length
        // its size still reads 3.00 MB once done.
        assertArrayEquals(mData, Files.readAllBytes(new File(tmp.getRoot(), "clip_(2).mp4").toPath()));
        assertEquals("3.00 MB", first().getmSizeInfoDisplay());
    }

    @Test
    public void htmlGoesToTheListenerAndMissingFileEndsInError() throws Exception {
        final List<String> calls = new ArrayList<>();
        HtmlLinkListner listener = new HtmlLinkListner() {
            public void onHtmlLink(String inUrl) { calls.add("html " + inUrl); }
            public void onDownloadError(String inError) { calls.add("error"); }
            public void onDownloadBgDownloadStarted() { calls.add("started"); }
        };
        // With no file name and an HTML answer, running the thread directly on the test thread
        // reports only the page URL to onHtmlLink, with no start and no error.
        DownloadInitializerThread page = new DownloadInitializerThread(tmp.getRoot().getPath(), null,
                url("/page.html"), listener, 4);
        page.setDownloadListner(mService);
        page.run();
        assertEquals(Arrays.asList("html " + url("/page.html")), calls);

        // A file sent with no length starts in one thread, with no error after it
        calls.clear();
        page = new DownloadInitializerThread(tmp.getRoot().getPath(), "clip.mp4", url("/norange/chunked/clip.mp4"), listener, 4);
        page.setDownloadListner(mService);
        page.run();
        assertEquals(Arrays.asList("started"), calls);
        waitUntil(() -> !mService.getmAllDownloadingUrlInfo().isEmpty() && first().ismIsFinished());

        // A 404 ends the item with the status text Error and not finished.
        DownloadItem missing = startAndWait("/missing/clip.mp4", () -> first().ismError());
        assertEquals("Error", missing.getmStrStatus());
        assertFalse(missing.ismIsFinished());
    }

    @Test
    public void withOneDownloadAllowedTheNextWaitsForTheFirst() throws Exception {
        // The limit is stored as a string, as a list preference keeps it; 1 lets one download run
        // at a time.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("list_pref_max_simultaneous_downloads", "1").commit();
        // The closed gate keeps a's blocks in flight, so b cannot start yet.
        mGate = new CountDownLatch(1);
        mController.get().startDownloadInitializer(tmp.getRoot().getPath(), "a.mp4", url("/gated/a.mp4"), 2);
        mController.get().startDownloadInitializer(tmp.getRoot().getPath(), "b.mp4", url("/gated/b.mp4"), 2);
        // This is the service's own list, so its size and items change as the engine works.
        final List<DownloadItem> items = mService.getmAllDownloadingUrlInfo();
        waitUntil(() -> items.size() == 2);
        // a, started first, is at index 1 and downloading; b, at index 0, waits.
        assertTrue(items.get(1).isDownloading());
        assertEquals("Waiting", items.get(0).getmStrStatus());
        mGate.countDown();
        waitUntil(() -> items.get(0).ismIsFinished() && items.get(1).ismIsFinished());
        assertArrayEquals(mData, Files.readAllBytes(new File(tmp.getRoot(), "a.mp4").toPath()));
        assertArrayEquals(mData, Files.readAllBytes(new File(tmp.getRoot(), "b.mp4").toPath()));
    }

    /** Lets the blocks in flight end; the item stays paused with blocks left and no progress notification. */
    private void settlePaused(final DownloadItem item) throws Exception {
        mGate.countDown();
        // Opens the gate so held blocks can end, then waits for the item's thread count to reach
        // zero before checking its state.
        waitUntil(() -> item.isThreadsRunning() == 0);
        assertEquals("Paused", item.getmStrStatus());
        assertFalse(item.getmDownloadQueue().isEmpty());
        assertNull(shadowOf(notifications()).getNotification("NewDownload", (int) item.getmId()));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void eachProgressNotificationPausesItsOwnDownload() throws Exception {
        mGate = new CountDownLatch(1);
        mController.get().startDownloadInitializer(tmp.getRoot().getPath(), "a.mp4", url("/gated/a.mp4"), 1);
        // With one thread, two ranges are the probe and a's first block; waiting for an id other
        // than -1 lets its notification be looked up by id.
        waitUntil(() -> mRanges.size() == 2 && first().getmId() != -1);
        mController.get().startDownloadInitializer(tmp.getRoot().getPath(), "b.mp4", url("/gated/b.mp4"), 1);
        final List<DownloadItem> items = mService.getmAllDownloadingUrlInfo();
        // Four ranges means b's probe and first block have arrived too, and b's progress
        // notification is up.
        waitUntil(() -> mRanges.size() == 4 && items.get(0).getmId() != -1
                && shadowOf(notifications()).getNotification("NewDownload", (int) items.get(0).getmId()) != null);
        DownloadItem older = items.get(1);
        // The first action of a's progress notification is its pause.
        shadowOf(notifications()).getNotification("NewDownload", (int) older.getmId()).actions[0].actionIntent.send();
        // Under Robolectric the action's PendingIntent only records a service start, so the last
        // started intent is handed to the bound service by hand.
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        mService.onStartCommand(started.get(started.size() - 1), 0, 1);
        assertTrue(older.isStopped());
        assertFalse(items.get(0).isStopped());
    }

    @Test
    public void pauseFromThePopupOrTheNotificationStartAgainThenDeleteWithTheFile() throws Exception {
        mGate = new CountDownLatch(1);
        mController.get().startDownloadInitializer(tmp.getRoot().getPath(), "clip.mp4", url("/gated/clip.mp4"), 2);
        // Two threads: the probe and two held blocks.
        waitUntil(() -> mRanges.size() == 3 && first().getmId() != -1);
        final DownloadItem item = first();
        RecyclerView list = list();
        popup(list, "Pause");
        settlePaused(item);

        // A new closed gate holds the blocks the restart asks for.
        mGate = new CountDownLatch(1);
        popup(list, "Start");
        // Five ranges: the restart has requested two more blocks.
        waitUntil(() -> mRanges.size() == 5);
        Notification progress = shadowOf(notifications()).getNotification("NewDownload", (int) item.getmId());
        progress.actions[0].actionIntent.send();
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        mService.onStartCommand(started.get(started.size() - 1), 0, 1);
        settlePaused(item);

        // The gate is open after the second pause, so this start runs to the end.
        popup(list, "Start");
        waitUntil(item::ismIsFinished);
        File file = new File(tmp.getRoot(), "clip.mp4");
        assertArrayEquals(mData, Files.readAllBytes(file.toPath()));

        // Delete opens a confirmation dialog; ticking its checkbox also removes the file, as the
        // last assertion shows.
        popup(list(), "Delete");
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) confirm.findViewById(R.id.checkBox)).setChecked(true);
        ((android.support.v7.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(mService.getmAllDownloadingUrlInfo().isEmpty());
        assertEquals(0, list().getAdapter().getItemCount());
        assertTrue(SQLliteUtils.getAllEntries(DownloadDBHelper.getInstance().getReadableDatabase()).isEmpty());
        assertFalse(file.exists());
    }
}
