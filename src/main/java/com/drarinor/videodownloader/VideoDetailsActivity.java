/*
 * Shows the details of one VideoFile passed in through the "VIDEO_EXTRA" serializable intent
 * extra: its name in the toolbar, a thumbnail from DownloadedThumbImageCache, and its full path.
 * Duration, resolution and file size are read off the main thread by MediaMetaDataTask. The task
 * opens the file with MediaMetadataRetriever and returns a VideoMetaData, or null on any failure.
 * onPostExecute then hides the progress indicator and fills in the labels. The floating button
 * opens the player for the same file.
 */
package com.drarinor.videodownloader;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.drarinor.downloaderlib.entity.ImageDownloadbleView;
import com.drarinor.downloaderlib.utils.DownloadedThumbImageCache;
import com.drarinor.downloaderlib.utils.Utility;
import com.drarinor.videodownloader.entity.VideoFile;
import com.drarinor.videodownloader.entity.VideoMetaData;
import com.drarinor.videodownloader.media.MediaUtility;
import com.drarinor.videodownloader.utils.Activitylauncher;

public class VideoDetailsActivity extends AppCompatActivity {
    private VideoFile mVideoFile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Read before any view uses it, because the click listener, toolbar title, thumbnail and
        // background task all depend on this object.
        mVideoFile = (VideoFile) getIntent().getSerializableExtra("VIDEO_EXTRA");
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activitylauncher.launchPlayerActivity(VideoDetailsActivity.this, mVideoFile, 0, null);
            }
        });
        ActionBar bar = getSupportActionBar();
        if(bar != null) {
            bar.setTitle(mVideoFile.getName());
            bar.setDisplayHomeAsUpEnabled(true);
        }
        ImageDownloadbleView imgview_log = (ImageDownloadbleView)findViewById(R.id.imgview_log);
        // The thumbnail view is keyed by the file path before the cache is asked to fill it.
        imgview_log.setmUrl(mVideoFile.getPath());
        DownloadedThumbImageCache.getImage(imgview_log);
        mTxtVideoPath = (TextView) findViewById(R.id.txt_video_full_path);
        mTxtVideoPath.setText(mVideoFile.getPath());
        new MediaMetaDataTask().execute();
    }

    private TextView mTxtVideoPath;
    class MediaMetaDataTask extends AsyncTask<Void, Void, VideoMetaData> {

        @Override
        protected VideoMetaData doInBackground(Void... params) {
            // Stays null if any step below throws, which tells onPostExecute to leave the detail
            // labels untouched.
            VideoMetaData metaData = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(mVideoFile.getPath());
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String mediaHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String mediaWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                // Long.parseLong throws if the duration key is missing (null). So a file without a
                // duration yields no metadata at all, not just a missing duration.
                String timeData = MediaUtility.millisToString(Long.parseLong(time));
                String videodem = null;
                if(mediaHeight != null && mediaWidth != null) {
                    // Height comes first, for example "1080 X 1920". The text stays null, and its
                    // label hidden, unless both values are known.
                    videodem = mediaHeight+" X "+mediaWidth;
                }
                // The file size comes from the VideoFile itself, not from the retriever, and is
                // formatted by Utility.formatBytes.
                metaData = new VideoMetaData(timeData, title, mimeType, videodem, Utility.formatBytes(mVideoFile.getSize()));
            } catch(Exception ex) {
                // ignored
            } finally {
                // Released whether or not the metadata could be read.
                try {
                    retriever.release();
                } catch(Exception ex) {
                    // ignored
                }
            }
            return metaData;
        }

        @Override
        protected void onPostExecute(VideoMetaData metaData) {
            // Runs on the main thread. The indicator is hidden even when metaData is null, so a
            // failed read leaves the labels as laid out.
            findViewById(R.id.progess_indicator).setVisibility(View.GONE);
            if(metaData != null) {
                TextView txtResoultion = (TextView) findViewById(R.id.txt_video_dimension);
                TextView txtFileSize = (TextView) findViewById(R.id.txt_file_size);
                Utility.setTextWithVisibility((TextView)findViewById(R.id.txt_video_size), metaData.getVideoDuration());
                // Passes null instead of a prefixed string when the resolution is unknown, so
                // "Resoultion: null" is never shown.
                Utility.setTextWithVisibility(txtResoultion, metaData.getVideoDimension() != null ? "Resoultion: "+metaData.getVideoDimension() : null);
                Utility.setTextWithVisibility(txtFileSize, "File size: "+metaData.getFileSize());
            }
        }
    }
}
