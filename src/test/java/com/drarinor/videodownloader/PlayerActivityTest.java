/*
 * Starts PlayerActivity the way Activitylauncher does: a plain caller activity receives the
 * launch, and launched() builds the player from the intent that call queued. A ServerSocket on a
 * free local port receives the player's connections, and nextRequest reads what was sent so tests
 * can check the path and headers. Other tests cover closing by the RTMP data source, a local
 * folder played as a playlist with resume positions kept in VideoCacheUtils, and the ad slots read
 * from the launch extras.
 */
package com.drarinor.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.drarinor.videodownloader.entity.MediaFolder;
import com.drarinor.videodownloader.entity.VideoFile;
import com.drarinor.videodownloader.media.VideoCacheUtils;
import com.drarinor.videodownloader.utils.Activitylauncher;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;

/**
 * PlayerActivity as Activitylauncher starts it: streams with their player headers, rtmp, a local
 * folder as the playlist with resume positions, the ad slots and back.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private ServerSocket mServer;
    private Activity mCaller;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.installedNow();
        // Port 0 picks any free port; the 20-second accept timeout makes a player that never
        // connects fail the test instead of hanging it.
        mServer = new ServerSocket(0);
        mServer.setSoTimeout(20000);
        mCaller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        mServer.close();
    }

    private ActivityController<PlayerActivity> launched() {
        // getNextStartedActivity removes the queued intent, so each test calls an Activitylauncher
        // method once and then launched() once.
        return Robolectric.buildActivity(PlayerActivity.class, shadowOf(mCaller).getNextStartedActivity()).setup();
    }

    private static Player player(Activity activity) {
        return ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    /** The request head of the next connection, or "" for a connection that sends none. */
    private String nextRequest() throws Exception {
        // Reads header lines up to the blank line that ends an HTTP request head. A client that
        // sends nothing hits the 3-second read timeout, and whatever was read, possibly nothing,
        // is returned. The socket is closed without any reply.
        Socket socket = mServer.accept();
        socket.setSoTimeout(3000);
        StringBuilder request = new StringBuilder();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                request.append(line).append('\n');
            }
        } catch (java.net.SocketTimeoutException e) {
        }
        socket.close();
        return request.toString();
    }

    @Test
    public void hlsStreamIsRequestedWithTheLinksPlayerHeaders() throws Exception {
        // Bundle entries are passed as the stream's player headers and must show up unchanged in
        // the HTTP request.
        Bundle headers = new Bundle();
        headers.putString("Referer", "http://site.example/page");
        headers.putString("User-Agent", "TestAgent/1.0");
        Activitylauncher.launchPlayer(mCaller, "http://127.0.0.1:" + mServer.getLocalPort() + "/live/index.m3u8",
                headers, -1, -1, -1, -1);
        launched();
        String request = nextRequest();
        // The request line carries the URL's path, and each header arrives on its own line ending
        // in "\n", as nextRequest joins them.
        assertTrue(request, request.startsWith("GET /live/index.m3u8 "));
        assertTrue(request, request.contains("User-Agent: TestAgent/1.0\n"));
        assertTrue(request, request.contains("Referer: http://site.example/page\n"));
    }

    @Test
    public void rtmpStreamConnectsThroughRtmpDataSource() throws Exception {
        Activitylauncher.launchPlayer(mCaller, "rtmp://127.0.0.1:" + mServer.getLocalPort() + "/live/stream",
                null, -1, -1, -1, -1);
        launched();
        // The RTMP client stand-in opens a plain TCP connection and sends nothing: no HTTP request.
        assertEquals("", nextRequest());
    }

    @Test
    public void rtmpSourceClosesItsConnectionAfterANewerSourceWasMade() throws Exception {
        // The first source's open connects to the server; a second source is then made from the
        // same factory before the first is closed. A read of -1 shows the client closed its side,
        // and the 3-second timeout fails the test if it stays open.
        RtmpDataSource.RtmpDataSourceFactory factory = new RtmpDataSource.RtmpDataSourceFactory();
        DataSource first = factory.createDataSource();
        first.open(new DataSpec(Uri.parse("rtmp://127.0.0.1:" + mServer.getLocalPort() + "/live/stream")));
        Socket connection = mServer.accept();
        factory.createDataSource();
        first.close();
        connection.setSoTimeout(3000);
        assertEquals(-1, connection.getInputStream().read());
        connection.close();
    }

    @Test
    public void localFolderPlaysFromStoredPositionAndStoresItOnPause() throws Exception {
        // The position cache is static, so it is cleared first; two real files give the player
        // something to play, and index 1 gets 4000 before launch.
        VideoCacheUtils.mVideoResumePos = null;
        ArrayList<VideoFile> videos = new ArrayList<>();
        for (String name : new String[]{"one.mp4", "two.mp4"}) {
            File file = LocalVideosTest.put("Clips/" + name);
            videos.add(new VideoFile(name, file.getPath(), file.getParent(), null, file.length(), file.lastModified()));
        }
        MediaFolder folder = new MediaFolder("Clips", videos, 0);
        VideoCacheUtils.setMediaPosition(folder, 1, 4000);

        Activitylauncher.launchPlayerActivity(mCaller, videos.get(1), 1, folder);
        ActivityController<PlayerActivity> controller = launched();
        Player player = player(controller.get());
        // The whole folder becomes the playlist, starting at the passed index and its stored
        // position.
        assertEquals(2, player.getMediaItemCount());
        assertEquals(1, player.getCurrentWindowIndex());
        assertEquals(4000, player.getCurrentPosition());

        // Pausing stores the current position of the current item, here 6000 for index 1.
        player.seekTo(1, 6000);
        controller.pause();
        assertEquals(6000, VideoCacheUtils.getResumePos(videos, 1));
        // Built again on resume, the player goes on from there.
        controller.resume();
        assertEquals(6000, player(controller.get()).getCurrentPosition());
    }

    @Test
    public void adSlotsFromExtrasRewardedDelayAndBack() throws Exception {
        // Banner (type 1) at the bottom (position 2) at once; the rewarded video after 3 seconds.
        Activitylauncher.launchPlayer(mCaller, "http://127.0.0.1:" + mServer.getLocalPort() + "/a.mp4",
                null, 1, 2, 3, 0);
        PlayerActivity activity = launched().get();
        // The banner container must be a direct child of the root and hold an AdView.
        ViewGroup root = activity.findViewById(R.id.root);
        ViewGroup container = root.findViewById(R.id.banner_ad_container);
        assertTrue(container.getParent() == root && container.getChildAt(0) instanceof AdView);
        // A rewarded video that loads keeps the one banner.
        activity.onRewardedVideoAdLoaded();
        assertEquals(1, container.getChildCount());

        // The field is declared on PlayerAdActivity and read by reflection from this activity. It
        // is still null after 2.5 seconds and set after 3.5, matching the 3-second rewarded delay.
        Field rewarded = PlayerAdActivity.class.getDeclaredField("mRewardedVideoAd");
        rewarded.setAccessible(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(rewarded.get(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNotNull(rewarded.get(activity));

        // No ad ever fills, so back leaves at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
