package com.drarinor.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;

import com.android.volley.VolleyError;
import com.drarinor.downloaderlib.entity.ImageDownloadbleView;
import com.drarinor.downloaderlib.threads.ThumbImageCreatorThread;
import com.drarinor.downloaderlib.utils.DownloadedThumbImageCache;
import com.drarinor.downloaderlib.utils.ImageCache;
import com.drarinor.videodownloader.db.CommentsDataSource;
import com.drarinor.videodownloader.entity.FavourateInfo;
import com.drarinor.videodownloader.entity.M3UFile;
import com.drarinor.videodownloader.entity.MediaFolder;
import com.drarinor.videodownloader.interfaces.IFavourateDBListner;
import com.drarinor.videodownloader.media.MediaUtility;
import com.drarinor.videodownloader.tasks.ClearHistorytask;
import com.drarinor.videodownloader.tasks.GetAllHistoryInfoTask;
import com.drarinor.videodownloader.volley.IParsable;
import com.drarinor.videodownloader.volley.MetaCheckRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * What the app offers callers: the meta-checked request, the playlist and USB scans, history,
 * and the two image caches.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    /**
     * JUnit gives each test a new folder and deletes it after, so served files never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File served;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.installedNow();
        served = tmp.newFolder("served");
        AppTestSupport.startServer(served);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /**
     * Writes text as UTF-8, making parent folders as needed; writing the same path again replaces
     * what the next request receives.
     */
    private void serve(String path, String text) throws Exception {
        File file = new File(served, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Up to 200 rounds of 50 ms while the list is short; it never fails itself, so callers assert
     * on the list afterwards.
     */
    private static void waitFor(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 200 && list.size() < size; i++) {
            AppTestSupport.idleFor(50);
        }
    }

    /**
     * Keeps the response body as it is and answers true to both parseData and shouldCache.
     */
    static class Text implements IParsable {
        String text;

        @Override
        public boolean parseData(String inData) {
            text = inData;
            return true;
        }

        @Override
        public boolean shouldCache() {
            return true;
        }
    }

    /** Records what the request hands back, in order. */
    static class Probe extends MetaCheckRequest {
        /**
         * Each callback adds one entry, so the list gives the order the request called back in.
         */
        final List<String> events = new ArrayList<>();
        private final boolean mUseCache;

        /**
         * The first URL is the data and the second the meta, both under the host the served folder
         * answers.
         */
        Probe(boolean inUseCache) {
            super("http://lib.example/data.txt", "http://lib.example/meta.txt", new Text());
            mUseCache = inUseCache;
        }

        @Override
        public boolean onResponseCached(IParsable inPasable) {
            events.add("cached " + ((Text) inPasable).text);
            return mUseCache;
        }

        @Override
        public void onNoMetachanged() {
            events.add("same meta");
        }

        @Override
        public void onResponse(IParsable response) {
            events.add("fresh " + ((Text) response).text);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            events.add("error");
        }
    }

    /**
     * Waits for the two expected events, then idles 200 ms more so any extra late callback would
     * also show in the result.
     */
    private static List<String> run(boolean useCache) throws InterruptedException {
        Probe probe = new Probe(useCache);
        probe.start();
        waitFor(probe.events, 2);
        AppTestSupport.idleFor(200);
        return probe.events;
    }

    @Test
    public void metaCheckRequestFetchesDataOnlyForNewMeta() throws Exception {
        serve("lib.example/data.txt", "v1");
        serve("lib.example/meta.txt", "m1");
        // First run: nothing cached yet gives "cached null", then the data v1 is fetched. Second
        // run: the meta is still m1, so only "same meta" follows the cached v1.
        assertEquals("[cached null, fresh v1]", run(true).toString());
        assertEquals("[cached v1, same meta]", run(true).toString());
        serve("lib.example/data.txt", "v2");
        serve("lib.example/meta.txt", "m2");
        // The meta changed to m2, so the data is fetched again and v2 is what the next run finds
        // cached.
        assertEquals("[cached v1, fresh v2]", run(true).toString());
        assertEquals("[cached v2, same meta]", run(true).toString());

        // Refused cache: the data straight away; no meta: the data as well.
        serve("lib.example/data.txt", "v3");
        // The meta is still m2, but the refused cache makes the request fetch v3 anyway.
        assertEquals("[cached v2, fresh v3]", run(false).toString());
        new File(served, "lib.example/meta.txt").delete();
        serve("lib.example/data.txt", "v4");
        // With the meta file gone the request still fetches the data and reports v4 as fresh.
        assertEquals("[cached v3, fresh v4]", run(true).toString());
    }

    /**
     * Makes an empty file and sets its modification time, which the playlist scan orders by.
     */
    private static File touch(File root, String path, long modified) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void playlistAndRemovableScansFindTheirFiles() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The scan finds .m3u and .M3U8 in any case and in nested folders, skips .txt files and
        // the dot-folder, and lists newest first: new.M3U8 at 2000000000 before old.m3u at
        // 1000000000.
        touch(root, "Music/old.m3u", 1000000000L);
        touch(root, "Music/deep/new.M3U8", 2000000000L);
        touch(root, "Music/notes.txt", 3000000000L);
        touch(root, ".hidden/skip.m3u", 3000000000L);
        touch(root, "usbdisk1/Films/clip.mp4", 1000000000L);
        touch(root, "Movies/home.mp4", 1000000000L);

        List<String> names = new ArrayList<>();
        for (M3UFile file : MediaUtility.getAllM3UFiles(RuntimeEnvironment.getApplication())) {
            names.add(file.getName());
        }
        assertEquals("[new.M3U8, old.m3u]", names.toString());

        // Only the folder under usbdisk1 counts as removable, so Movies/home.mp4 is not included
        // and Films is the single folder.
        ArrayList<MediaFolder> usb = MediaUtility.getUsbFiles(RuntimeEnvironment.getApplication(), null);
        assertEquals(1, usb.size());
        assertEquals("Films", usb.get(0).getVideoFolderName());
        assertEquals("clip.mp4", usb.get(0).getVideoList().get(0).getName());
    }

    /**
     * Polls the task's status for up to 200 rounds of 50 ms, then fails unless it reached
     * FINISHED.
     */
    private static void finish(AsyncTask<?, ?, ?> task) throws InterruptedException {
        for (int i = 0; i < 200 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            AppTestSupport.idleFor(50);
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    /**
     * Runs the history task to the end and gives each entry as name@insertedTime, in the order the
     * listener received them.
     */
    private static List<String> history() throws InterruptedException {
        final List<String> names = new ArrayList<>();
        finish(new GetAllHistoryInfoTask(new IFavourateDBListner() {
            @Override
            public void onFavDataObtained(ArrayList<FavourateInfo> inFavList) {
                for (FavourateInfo info : inFavList) {
                    names.add(info.getName() + "@" + info.getInsertedTime());
                }
            }
        }, CommentsDataSource.getInstance()).execute());
        return names;
    }

    @Test
    public void historyIsNewestFirstAndClears() throws Exception {
        CommentsDataSource dataSource = CommentsDataSource.getInstance();
        dataSource.open();
        // A new entry returns a row id of 0 or more.
        assertTrue(dataSource.createHistory(new FavourateInfo(1, "a.mp4", "/v/a.mp4", "/v/a.mp4", 1000, null)) >= 0);
        dataSource.createHistory(new FavourateInfo(2, "b.mp4", "/v/b.mp4", "/v/b.mp4", 2000, "/v/b.srt"));
        // Watched again: the same row moves to the top.
        assertEquals(-1, dataSource.createHistory(new FavourateInfo(1, "a.mp4", "/v/a.mp4", "/v/a.mp4", 3000, null)));
        dataSource.close();
        assertEquals("[a.mp4@3000, b.mp4@2000]", history().toString());

        finish(new ClearHistorytask().execute());
        assertEquals("[]", history().toString());
    }

    /**
     * The view comes from a real layout in a set-up activity, so it is attached to a window when
     * the caches fill it.
     */
    private static ImageDownloadbleView attachedView(String url) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflated from a list row, as the app's adapters do.
        activity.setContentView(R.layout.fragment_video_folder);
        ImageDownloadbleView view = (ImageDownloadbleView) activity.findViewById(R.id.imgview_logo);
        view.setmUrl(url);
        return view;
    }

    /**
     * Polls until the view has a drawable, asserts there is one, and returns its bitmap for size
     * checks.
     */
    private static Bitmap waitForImage(ImageDownloadbleView view) throws InterruptedException {
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            AppTestSupport.idleFor(50);
        }
        assertNotNull(view.getDrawable());
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void imageCachesFillTheView() throws Exception {
        new File(served, "img.example").mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(served, "img.example/logo.png"));
        String logoUrl = "http://img.example/logo.png";
        ImageDownloadbleView logo = attachedView(logoUrl);
        ImageCache.setBitmap(logoUrl, logo, true);
        assertEquals(40, waitForImage(logo).getWidth());
        // The downloaded image is also written to the external cache under "imagecache/" plus the
        // URL's hashCode.
        File cached = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "imagecache/" + logoUrl.hashCode());
        assertTrue(cached.exists());

        // A video's thumbnail is made by the platform's retriever, then kept on disk under its path's hash.
        String video = touch(tmp.getRoot(), "v/clip.mp4", 1000).getPath();
        // The shadow retriever is given a 64 by 48 video of duration 2000 with one frame, so the
        // thumbnail's width of 64 proves it came from that frame.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(video, 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ImageDownloadbleView thumb = attachedView(video);
        DownloadedThumbImageCache.getImage(thumb);
        assertEquals(64, waitForImage(thumb).getWidth());
        // Out of memory and no retriever: the thumbnail comes back from disk.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ThumbImageCreatorThread) {
                thread.join(10000);
            }
        }
        // Clearing the memory entry and resetting the shadow retriever leaves the disk copy as the
        // only place a 64-wide bitmap can come from.
        DownloadedThumbImageCache.setBitmap(video, null);
        ShadowMediaMetadataRetriever.reset();
        ImageDownloadbleView again = attachedView(video);
        DownloadedThumbImageCache.getImage(again);
        assertEquals(64, waitForImage(again).getWidth());
    }
}
