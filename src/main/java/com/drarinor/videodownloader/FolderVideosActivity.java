/*
 * Builds a list of one folder's videos and keeps the activity result up to date while the user
 * works through it. onCreate reads the folder from the intent, titles the action bar with its name
 * and binds an adapter to the folder's own video list. The adapter calls back into the three
 * listener methods: a tap opens the player, a delete is recorded and reported, and a details
 * request opens the details screen. Deleted videos build up in mDeletedVideos for the life of the
 * activity.
 */
package com.drarinor.videodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.drarinor.videodownloader.adapters.FolderVideosAdapter;
import com.drarinor.videodownloader.entity.MediaFolder;
import com.drarinor.videodownloader.entity.VideoFile;
import com.drarinor.videodownloader.utils.Activitylauncher;

import java.util.ArrayList;

/**
 * Lists the videos of the MediaFolder passed as EXTRA_MEDIA_FOLDER. The result carries the folder
 * and the videos deleted here, so the folder list can drop them.
 */
public class FolderVideosActivity extends AppCompatActivity implements FolderVideosAdapter.OnListAdapterInteractionListener {
    public static final String EXTRA_MEDIA_FOLDER = "EXTRA_MEDIA_FOLDER";
    public static final String EXTRA_DELETED_VIDEOS = "EXTRA_DELETED_VIDEOS";

    /**
     * The extra must be present: a null folder would fail at the title or the adapter step in
     * onCreate.
     */
    private MediaFolder mMediaFolder;
    /**
     * Grows by one per delete and is never cleared, so each result holds every deletion made on
     * this screen.
     */
    private final ArrayList<VideoFile> mDeletedVideos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_videos);
        mMediaFolder = (MediaFolder) getIntent().getSerializableExtra(EXTRA_MEDIA_FOLDER);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(mMediaFolder.getVideoFolderName());
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        // The adapter removes deleted videos from the folder's own list, so the playlist follows.
        recyclerView.setAdapter(new FolderVideosAdapter(mMediaFolder.getVideoList(), this));
    }

    @Override
    public void onListAdapterInteraction(VideoFile item, int position) {
        // The index is looked up in the folder's list, where VideoFile.equals matches by path,
        // instead of using the adapter position. It is passed to the launcher together with the
        // whole folder.
        Activitylauncher.launchPlayerActivity(this, item, mMediaFolder.getVideoList().indexOf(item), mMediaFolder);
    }

    @Override
    public void onDeleteVideo(VideoFile item, int position) {
        mDeletedVideos.add(item);
        // The result is rewritten after every delete with the full list so far, so whichever call
        // comes last carries them all.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_MEDIA_FOLDER, mMediaFolder)
                .putExtra(EXTRA_DELETED_VIDEOS, mDeletedVideos));
        // After the last video is deleted the screen closes. The result was already set above, so
        // the caller still receives it.
        if (mMediaFolder.getVideoList().isEmpty()) {
            finish();
        }
    }

    @Override
    public void showVideoDetails(VideoFile item) {
        startActivity(new Intent(this, VideoDetailsActivity.class).putExtra("VIDEO_EXTRA", item));
    }
}
