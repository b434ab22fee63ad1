/*
 * Checks the engine's rules below the UI: how a file is cut into 512 KB blocks, how names are
 * cleaned and numbered, when failed blocks turn an item to Error and how stored items reload in a
 * new DownloaderService. Each test serves 1,200,000 seeded random bytes as big.bin through the
 * stub server, and initialize runs DownloadInitializerThread synchronously with a listener that
 * captures the prepared item without starting it. Downloads go to a separate folder, so the
 * written copy never replaces the served file.
 */
package com.drarinor.downloaderlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.drarinor.downloaderlib.entity.DownloadInfo;
import com.drarinor.downloaderlib.entity.DownloadItem;
import com.drarinor.downloaderlib.services.DownloaderService;
import com.drarinor.downloaderlib.threads.DownloadInitializerThread;
import com.drarinor.downloaderlib.threads.IDownloadFile;
import com.drarinor.downloaderlib.utils.VolleyUtils;
import com.drarinor.videodownloader.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import configserver.ConfigServer;

/**
 * The rules under the engine: blocks, file names, the error limit and items read back from the DB.
 * Files come from the stub server (Range answered with 206) as http://files.example/big.bin.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    private static final String URL = "http://files.example/big.bin";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 1,200,000 bytes make two full 524288-byte blocks and a third of 151,424 bytes.
     */
    private final byte[] mData = new byte[1200000];
    private File mDir;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.installedNow();
        DownloadEngineTest.resetDb();
        new Random(5).nextBytes(mData);
        File served = tmp.newFolder("served");
        Files.write(new File(served, "big.bin").toPath(), mData);
        AppTestSupport.startServer(served);
        mDir = tmp.newFolder("downloads");
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopServer();
        DownloadEngineTest.resetDb();
    }

    /** What the initializer hands the service (and stores), not started. */
    private DownloadItem initialize(String inName, int inThreads) {
        // A one-slot array lets the anonymous listener hand the item out; it stays null if the
        // listener is never called.
        final DownloadItem[] item = new DownloadItem[1];
        DownloadInitializerThread thread = new DownloadInitializerThread(mDir.getPath(), inName, URL, null, inThreads);
        thread.setDownloadListner(new IDownloadFile() {
            public void startDownloadService(DownloadItem inDownloadItem) {
                item[0] = inDownloadItem;
            }
        });
        // run() on the test thread, not start(), so the item is ready when this returns.
        thread.run();
        return item[0];
    }

    /**
     * Flattens blocks to start and end pairs so one list comparison checks them all.
     */
    private static List<Long> ranges(List<DownloadInfo> inBlocks) {
        List<Long> ranges = new ArrayList<>();
        for (DownloadInfo info : inBlocks) {
            ranges.add(info.mStartByte);
            ranges.add(info.mEndByte);
        }
        return ranges;
    }

    @Test
    public void fileIsSplitInto512KBlocksTheLastEndingAtItsLength() {
        DownloadItem item = initialize("big.bin", 4);
        // Ends are inclusive: the third block runs from 1048576 to 1200000 - 1 = 1199999.
        assertEquals(Arrays.asList(0L, 524287L, 524288L, 1048575L, 1048576L, 1199999L), ranges(item.getmDownloadQueue()));
        // The file is created at its full length before any byte is downloaded.
        assertEquals(1200000, new File(mDir, "big.bin").length());
        // Block count rounds up: exactly 2 × 524288 is two blocks, one byte more needs a third.
        assertEquals(2, VolleyUtils.getBlockCount(1048576));
        assertEquals(3, VolleyUtils.getBlockCount(1048577));
    }

    @Test
    public void takenNamesGetANumberAndNamesStayInTheFolder() throws Exception {
        String dir = mDir.getPath();
        assertEquals("clip.mp4", VolleyUtils.createNewRandomAcessFile(dir, "clip.mp4", 10, true, URL, "video/mp4"));
        // A taken name gets _(n) before the extension, counting from 2.
        assertEquals("clip_(2).mp4", VolleyUtils.createNewRandomAcessFile(dir, "clip.mp4", 10, true, URL, "video/mp4"));
        // A bare name takes its extension from the video/mp4 type; with clip.mp4 and clip_(2).mp4
        // taken it becomes clip_(3).mp4.
        assertEquals("clip_(3).mp4", VolleyUtils.createNewRandomAcessFile(dir, "clip", 10, true, URL, "video/mp4"));
        // Path parts are dropped, so the file is created in the folder itself and not two levels
        // above.
        assertEquals("evil.mp4", VolleyUtils.createNewRandomAcessFile(dir, "../../evil.mp4", 10, true, URL, null));
        assertEquals("NewFile.bin", VolleyUtils.createNewRandomAcessFile(dir, null, 10, true, URL, null));
        assertTrue(new File(mDir, "clip_(3).mp4").exists());
        assertFalse(new File(mDir.getParentFile().getParentFile(), "evil.mp4").exists());
    }

    @Test
    public void pageTextKeepsCharactersThatCrossAReadOfItsBytes() throws Exception {
        // "<p>" and 508 'a' fill 511 bytes, so the first é, two bytes in UTF-8, spans offsets 511
        // and 512 across the 512-byte mark.
        String page = "<p>" + new String(new char[508]).replace('\0', 'a') + "\u00e9t\u00e9</p>";
        Files.write(new File(tmp.getRoot(), "served/page.html").toPath(), page.getBytes("UTF-8"));
        assertEquals(page, VolleyUtils.downloadHTMLFile("http://files.example/page.html"));
    }

    @Test
    public void moreThan30FailedBlocksEndTheDownloadInErrorWithItsBlocksKept() throws Exception {
        final DownloadItem item = initialize("big.bin", 1);
        // With the server stopped every block request fails.
        ConfigServer.stop();
        item.startDownload();
        DownloadEngineTest.waitUntil(() -> item.ismError() && item.isThreadsRunning() == 0);
        // The count stops at 31, the first value above 30.
        assertEquals(31, item.getmErrorCount1());
        assertEquals("Error", item.getmStrStatus());
        // Failing consumes no block: all three are still queued.
        assertEquals(Arrays.asList(0L, 524287L, 524288L, 1048575L, 1048576L, 1199999L), ranges(item.getmDownloadQueue()));
    }

    @Test
    public void halfDownloadedItemsComeBackWithTheirBlocksQueuedPausedOrResumed() throws Exception {
        DownloadItem item = initialize("half.bin", 4);
        // Takes the first block off the queue and marks 1000 bytes done on both item and block
        // before storing.
        DownloadInfo taken = item.getNextDownloadInfo();
        item.notifyProgess(1000);
        taken.setProgress(1000);
        VolleyUtils.storeObjectInDB(item);
        // An item whose file is gone is dropped on reload.
        initialize("gone.bin", 4);
        assertTrue(new File(mDir, "gone.bin").delete());
        // With auto resume off the reloaded item stays paused.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("switch_pref_auto_resume", false).commit();

        List<DownloadItem> reloaded = Robolectric.setupService(DownloaderService.class).getmAllDownloadingUrlInfo();
        assertEquals(1, reloaded.size());
        DownloadItem half = reloaded.get(0);
        assertEquals("half.bin", half.getmFileName());
        assertEquals("Paused", half.getmStrStatus());
        // The taken block is back in the queue, so all three are listed again.
        assertEquals(Arrays.asList(0L, 524287L, 524288L, 1048575L, 1048576L, 1199999L), ranges(half.getmDownloadQueue()));
        // Partial progress is not kept: the first block restarts from 0 bytes.
        assertEquals(0, half.getmDownloadQueue().getFirst().mDownloadedSize);
        // 1200000 / 1048576 is about 1.144, shown as 1.14 MB, with 0 B done.
        assertEquals("0 B / 1.14 MB", half.getmSizeInfoDisplay());

        // With auto resume (the default) the next start downloads it to the end
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        final DownloadItem resumed = Robolectric.setupService(DownloaderService.class).getmAllDownloadingUrlInfo().get(0);
        DownloadEngineTest.waitUntil(resumed::ismIsFinished);
        // The whole file matches, the restarted first block included.
        assertArrayEquals(mData, Files.readAllBytes(new File(mDir, "half.bin").toPath()));
    }
}
