/*
 * Shows media folders as rows, each with a thumbnail keyed by the folder path, the folder name and
 * a video-count text. A row tap, or Open in the popup, passes the folder to the fragment's
 * listener. Play all starts the player at the folder's first video. Delete asks for confirmation,
 * then removes the row and deletes every video file listed in the folder. updateMediaFolder lets
 * the caller report deleted videos, and it either removes the folder row or rebinds it with a new
 * count. The listener is cast to Context for the dialog and the player.
 */
package com.drarinor.videodownloader.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarinor.downloaderlib.entity.ImageDownloadbleView;
import com.drarinor.downloaderlib.utils.DownloadedThumbImageCache;
import com.drarinor.downloaderlib.utils.Utility;
import com.drarinor.videodownloader.R;
import com.drarinor.videodownloader.entity.MediaFolder;
import com.drarinor.videodownloader.entity.VideoFile;
import com.drarinor.videodownloader.fragments.VideoFolderFragment;
import com.drarinor.videodownloader.utils.Activitylauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link MediaFolder} and makes a call to the
 * specified {@link VideoFolderFragment.OnListFragmentInteractionListener}.
 *
 */
public class VideoFolderRecyclerViewAdapter extends RecyclerView.Adapter<VideoFolderRecyclerViewAdapter.ViewHolder> {

    /**
     * Null until setMediaFolderData is called. It is the caller's list object, not a copy.
     */
    private List<MediaFolder> mValues;
    /**
     * Receives folder opens, and is also cast to Context for the dialog and the player launch.
     */
    private final VideoFolderFragment.OnListFragmentInteractionListener mListener;

    public VideoFolderRecyclerViewAdapter(VideoFolderFragment.OnListFragmentInteractionListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_video_folder, parent, false));
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Clearing the item and bitmap stops a reused row from showing an old folder's picture.
        // Exceptions are swallowed so super.onViewRecycled always runs.
        try {
            holder.mItem =null;
            if(holder.mVideoThumbLogo!=null) {
                holder.mVideoThumbLogo.setImageBitmap(null);
            }
        }catch (Exception e){
        }
        super.onViewRecycled(holder);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if(mValues!=null) {
            MediaFolder item = mValues.get(position);
            holder.mItem = item;
            if (item != null) {
                holder.mVideoThumbLogo.setmUrl(item.getPath());
                DownloadedThumbImageCache.getImage(holder.mVideoThumbLogo);
                Utility.setTextWithVisibility(holder.mFoldeName, item.getVideoFolderName());
                // This bind calls getNoOfVideosTxt with false; updateMediaFolder calls it with
                // true before triggering a rebind.
                Utility.setTextWithVisibility(holder.mNoVideos, item.getNoOfVideosTxt(false));
                holder.mMoreImage.setOnClickListener(holder);
            }
        }
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads holder.mItem at click time, so the click follows the holder's current
                // item.
                onItemClick(holder.mItem);
            }
        });
    }

    private void onItemClick(MediaFolder inItem){
        if (null != mListener) {
            mListener.onListFragmentInteraction(inItem);
        }
    }

    @Override
    public int getItemCount() {
        return mValues!=null?mValues.size():0;
    }

    /**
     * Only the reference is stored; the caller must notify the adapter.
     */
    public void setMediaFolderData(ArrayList<MediaFolder> mediaFolderData) {
        mValues = mediaFolderData;
    }
    public void updateMediaFolder(MediaFolder inUpdatedMediaFolder,ArrayList<VideoFile> deletedMediaList){
        // The folder is found by equality. If it is not in the list, indexOf gives -1 and nothing
        // changes.
        int index = mValues.indexOf(inUpdatedMediaFolder);
        if(index>-1){
            MediaFolder changedItem  = mValues.get(index);
            ArrayList<VideoFile> videos = changedItem.getVideoList();
            if(deletedMediaList!=null) {
                // Each deleted video is removed from the folder's list by equality; videos not in
                // the list are skipped. For example, a folder of 3 with 3 deleted becomes empty
                // and its row is removed, while one deleted leaves 2 and the row is rebound.
                for (int i=0;i<deletedMediaList.size();i++) {
                    videos.remove(deletedMediaList.get(i));
                }
            }
            if(videos.isEmpty()){
                mValues.remove(changedItem);
                notifyItemRemoved(index);
            }
            else{
                // The result is discarded; the call is made with true before notifyItemChanged
                // rebinds the row, which reads the text again with false.
                changedItem.getNoOfVideosTxt(true);
                mValues.set(index,changedItem);
                notifyItemChanged(index);
            }

        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        private final View mView;
        private final ImageDownloadbleView mVideoThumbLogo;
        private final TextView mFoldeName;
        private final TextView mNoVideos;
        private final ImageView mMoreImage;
        private MediaFolder mItem;
        private final View mPopupAnchor;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            mVideoThumbLogo = (ImageDownloadbleView)view.findViewById(R.id.imgview_logo);
            mFoldeName = (TextView)view.findViewById(R.id.item_name);
            mNoVideos = (TextView)view.findViewById(R.id.item_no_of_videos);
            mMoreImage = (ImageView)view.findViewById(R.id.item_more);
            mPopupAnchor = view.findViewById(R.id.view_popup_anchor);
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.item_more) {
                showVideoFolderMorePopup(v);
            }

        }
        private void showVideoFolderMorePopup(View v) {
            PopupMenu popup = new PopupMenu(v.getContext(), mPopupAnchor);
            popup.inflate(R.menu.popup_video_folder_options);
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            if(id == R.id.popup_action_open) {
                onItemClick(mItem);
            }
            else  if(id == R.id.popup_action_playall) {
                // Needs at least one video in the folder. It starts at the first video with index
                // 0 and passes the whole folder along.
                Activitylauncher.launchPlayerActivity((Context) mListener,
                        mItem.getVideoList().get(0), 0,mItem);
            }
            else if(id == R.id.popup_action_delete){
                showDeleteConfirmDialog(mItem);
            }
            // Returns false for every action, so each click is reported as unhandled.
            return false;
        }
    }
    private void showDeleteConfirmDialog(final MediaFolder inItem){
        // The listener is cast to Context, so it has to be a Context for the dialog to open.
        new AlertDialog.Builder((Context) mListener)
                .setTitle("Confirm")
                .setMessage(R.string.delete_video_folder_confirmation_msg)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // If the folder is no longer in the list, indexOf gives -1 and remove
                        // throws. The exception is caught so the file deletion below still runs.
                        try{
                            int index = mValues.indexOf(inItem);
                            mValues.remove(index);
                            VideoFolderRecyclerViewAdapter.this.notifyItemRemoved(index);
                        }
                        catch (Exception ignored){
                        }

                        // Every path in the folder's video list is deleted, whether or not the row
                        // was found. File.delete returns false rather than throwing on failure.
                        ArrayList<VideoFile> videoLists = inItem.getVideoList();
                        for (int i=0;i<videoLists.size();i++) {
                            new File(videoLists.get(i).getPath()).delete();
                        }

                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }
}
