/*
 * Plays either a whole local folder or one network link, chosen in onCreate by whether a
 * MediaFolder extra is present. A fresh ExoPlayer is built in every onResume from the saved window
 * and position, and released in every onPause after the current place is saved. For local folders
 * each video becomes one window, in list order, so a window index equals the list index used by
 * VideoCacheUtils. The listener clears a stored position once a video has played to its end. Ads
 * are set up at creation, and the rewarded-ad button follows the player controls.
 */
package com.drarinor.videodownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.drarinor.videodownloader.entity.MediaFolder;
import com.drarinor.videodownloader.entity.VideoFile;
import com.drarinor.videodownloader.media.MediaUtility;
import com.drarinor.videodownloader.media.VideoCacheUtils;
import com.drarinor.videodownloader.netlinkentity.PlayerLinkUtility;
import com.drarinor.videodownloader.utils.Activitylauncher;
import com.drarinor.videodownloader.utils.AdmobAds;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Plays a local video with its folder as the playlist, or a network stream (http(s), HLS or rtmp)
 * sending the link's player headers. Resume positions of local videos are kept in VideoCacheUtils.
 */
public class PlayerActivity extends PlayerAdActivity {

    private PlayerView mPlayerView;
    private SimpleExoPlayer mPlayer;
    // Local playback: the folder is the playlist. Stream playback: mStreamUrl is set instead.
    private MediaFolder mMediaFolder;
    private String mStreamUrl;
    private Bundle mPlayerHeader;
    /**
     * Window to start in. It stays 0 for streams because releasePlayer only updates it in folder
     * mode.
     */
    private int mResumeWindow;
    /**
     * C.TIME_UNSET tells the player to use the item's default start position.
     */
    private long mResumePosition = C.TIME_UNSET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        mPlayerView = (PlayerView) findViewById(R.id.player_view);
        // The rewarded-video button shows and hides with the player controls.
        mPlayerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                handleRewardedVideoShowBtn(visibility);
            }
        });

        Intent intent = getIntent();
        mMediaFolder = (MediaFolder) intent.getSerializableExtra(MediaUtility.ALL_MEDIA_ITEMS);
        if (mMediaFolder != null) {
            mResumeWindow = intent.getIntExtra(MediaUtility.CUR_ITEM_POSITION, 0);
            // The starting position comes from the cache for the chosen video, so reopening a
            // video can resume mid-way.
            mResumePosition = VideoCacheUtils.getResumePos(mMediaFolder.getVideoList(), mResumeWindow);
        } else {
            mStreamUrl = intent.getStringExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA);
            // Without the URL extra, the intent's data URI is played, so a plain view intent also
            // works.
            if (mStreamUrl == null && intent.getData() != null) {
                mStreamUrl = intent.getData().toString();
            }
            // Headers are read only for streams; local files are fetched with none.
            mPlayerHeader = intent.getBundleExtra(Activitylauncher.EXTRA_PLAYER_HEADERS);
        }

        initAds();
        // The extra defaults to 0 when absent and goes through AdmobAds before it is used as the
        // delay.
        loadRewardedAdAfterDelay(AdmobAds.getRewardedAdDelay(intent.getIntExtra(Activitylauncher.EXTRA_REWARDED_AD_DELAY, 0)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new player is made on each resume. releasePlayer has already stored the window and
        // position it should continue from.
        initializePlayer();
    }

    @Override
    public void onPause() {
        // Releasing before super.onPause frees the player whenever the screen leaves the
        // foreground, and saves the place first.
        releasePlayer();
        super.onPause();
    }

    private void initializePlayer() {
        mPlayer = new SimpleExoPlayer.Builder(this).build();
        mPlayer.addListener(new PlayerEventListner());
        mPlayerView.setPlayer(mPlayer);

        ArrayList<MediaSource> mediaSources = new ArrayList<>();
        if (mMediaFolder != null) {
            // A null bundle gives an empty header map, so local files carry no request headers.
            DataSource.Factory dataSourceFactory = buildDataSourceFactory(null);
            for (VideoFile videoFile : mMediaFolder.getVideoList()) {
                mediaSources.add(buildMediaSource(dataSourceFactory, Uri.fromFile(new File(videoFile.getPath())),
                        videoFile.getSubTitlePath()));
            }
        } else {
            Uri uri = Uri.parse(mStreamUrl);
            if ("rtmp".equalsIgnoreCase(uri.getScheme())) {
                mediaSources.add(buildMediaSource(new RtmpDataSource.RtmpDataSourceFactory(), uri, null));
            } else {
                mediaSources.add(buildMediaSource(buildDataSourceFactory(mPlayerHeader), uri, null));
            }
        }

        // For a folder with saved window 2 at 30000 ms, playback opens on the third video 30
        // seconds in. For a stream it starts at window 0, default position.
        mPlayer.setMediaSources(mediaSources, mResumeWindow, mResumePosition);
        // Playback begins by itself as soon as prepare has buffered enough.
        mPlayer.setPlayWhenReady(true);
        mPlayer.prepare();
    }

    /**
     * Local files and http(s) both go through the returned factory; the player headers (a
     * "User-Agent" among them) are sent on every request.
     */
    private DataSource.Factory buildDataSourceFactory(Bundle inPlayerHeader) {
        // Every bundle key becomes one request header, read with getString.
        HashMap<String, String> headers = new HashMap<>();
        if (inPlayerHeader != null) {
            for (String key : inPlayerHeader.keySet()) {
                headers.put(key, inPlayerHeader.getString(key));
            }
        }
        return new DefaultDataSourceFactory(this, new DefaultHttpDataSource.Factory().setDefaultRequestProperties(headers));
    }

    private MediaSource buildMediaSource(DataSource.Factory inDataSourceFactory, Uri inUri, String inSubTitlePath) {
        MediaItem mediaItem = MediaItem.fromUri(inUri);
        MediaSource mediaSource;
        // The type is inferred from the URI, so a path ending in ".m3u8" becomes an HLS source.
        // Everything else, local files included, is read progressively.
        if (com.google.android.exoplayer2.util.Util.inferContentType(inUri) == C.TYPE_HLS) {
            mediaSource = new HlsMediaSource.Factory(inDataSourceFactory).createMediaSource(mediaItem);
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(inDataSourceFactory).createMediaSource(mediaItem);
        }

        // A subtitle beside a local video plays along with it when the player reads its format.
        String subTitleMimeType = getSubTitleMimeType(inSubTitlePath);
        // A null path or an unrecognised extension gives no MIME type, and the video is then
        // played without subtitles.
        if (subTitleMimeType != null) {
            MediaItem.Subtitle subtitle = new MediaItem.Subtitle(Uri.fromFile(new File(inSubTitlePath)),
                    subTitleMimeType, null, C.SELECTION_FLAG_DEFAULT);
            // The video and the single subtitle sample are merged into one source, so they count
            // as one window in the playlist.
            mediaSource = new MergingMediaSource(mediaSource,
                    new SingleSampleMediaSource.Factory(inDataSourceFactory).createMediaSource(subtitle, C.TIME_UNSET));
        }
        return mediaSource;
    }

    private String getSubTitleMimeType(String inSubTitlePath) {
        if (inSubTitlePath == null) {
            return null;
        }
        // Lowercasing with a fixed locale makes "Movie.SRT" match ".srt" on any device language
        // setting.
        String path = inSubTitlePath.toLowerCase(Locale.ENGLISH);
        if (path.endsWith(".srt")) {
            return MimeTypes.APPLICATION_SUBRIP;
        } else if (path.endsWith(".ass") || path.endsWith(".ssa")) {
            return MimeTypes.TEXT_SSA;
        } else if (path.endsWith(".vtt")) {
            return MimeTypes.TEXT_VTT;
        } else if (path.endsWith(".ttml")) {
            return MimeTypes.APPLICATION_TTML;
        }
        return null;
    }

    /**
     * A local video goes on from where it was when the player is built again, and its position is
     * stored in VideoCacheUtils (kept there only while the resume setting is on). A stream starts
     * again at its default position.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            if (mMediaFolder != null) {
                // Read before release, while the player still holds them, so the next
                // initializePlayer continues from here.
                mResumeWindow = mPlayer.getCurrentWindowIndex();
                mResumePosition = mPlayer.getContentPosition();
                // At STATE_ENDED the listener has already reset this video's position, and storing
                // it now would undo that reset.
                if (mPlayer.getPlaybackState() != Player.STATE_ENDED) {
                    VideoCacheUtils.setMediaPosition(mMediaFolder, mResumeWindow, mResumePosition);
                }
            }
            // The view is detached before release so it stops referring to a player that is being
            // torn down.
            mPlayerView.setPlayer(null);
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Keeps the resume cache in step with playback: a finished video's stored position is cleared,
     * so it starts from the beginning next time.
     */
    class PlayerEventListner implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int state) {
            // A video played to its end starts from the beginning next time.
            if (state == Player.STATE_ENDED && mPlayer != null) {
                VideoCacheUtils.resetResumePos(mMediaFolder, mPlayer.getCurrentWindowIndex());
            }
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            // An automatic transition means the previous window played to its end and the next
            // began, so the previous window's position is cleared.
            if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                VideoCacheUtils.resetResumePos(mMediaFolder, oldPosition.windowIndex);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Only a short message is shown; the player is left in place until the next onPause
            // releases it.
            Toast.makeText(PlayerActivity.this, R.string.player_error_cannot_play, Toast.LENGTH_SHORT).show();
        }
    }
}
