/*
 * Lists the video files of one folder. Each row shows a thumbnail keyed by the file path and the
 * file name. A row tap, or Play in the row's popup, passes the item and its bind position to
 * OnListAdapterInteractionListener. The popup also offers Play from start, which first clears the
 * saved resume position, plus details, add to favourites through FavInsertTask, and delete. Delete
 * asks for confirmation, then removes the row, deletes the file on disk and tells the listener.
 * The listener is also cast to Context for the dialog, so it has to be a Context.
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
import com.drarinor.videodownloader.db.CommentsDataSource;
import com.drarinor.videodownloader.entity.FavourateInfo;
import com.drarinor.videodownloader.entity.VideoFile;
import com.drarinor.videodownloader.media.VideoCacheUtils;
import com.drarinor.videodownloader.tasks.FavInsertTask;

import java.io.File;
import java.util.ArrayList;

public class FolderVideosAdapter extends RecyclerView.Adapter<FolderVideosAdapter.ViewHolder> {
    /**
     * This is the caller's list object, so rows deleted here also disappear from the caller's
     * list.
     */
    private final ArrayList<VideoFile> mVideoList;
    /**
     * Receives play, delete and details events, and also serves as the Context for the delete
     * dialog.
     */
    private OnListAdapterInteractionListener mListner;
    /**
     * Holds the favourite most recently built by the add-to-favourites action. All rows share this
     * one field.
     */
    private FavourateInfo favInfo;
    public FolderVideosAdapter(ArrayList<VideoFile> videoList, OnListAdapterInteractionListener inListner) {
        mVideoList = videoList;
        mListner = inListner;
    }

    @Override
    public FolderVideosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderVideosAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_video_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(final FolderVideosAdapter.ViewHolder holder, final int position) {
        if(mVideoList !=null) {
            VideoFile item = mVideoList.get(position);
            holder.mItem = item;
            // The bind-time position is kept on the holder for the popup actions. It is not
            // updated when other rows are later removed.
            holder.mPosition = position;
            if (item != null) {
                // The thumbnail is keyed by the local file path.
                holder.mVideoThumbLogo.setmUrl(item.getPath());
                DownloadedThumbImageCache.getImage(holder.mVideoThumbLogo);
                Utility.setTextWithVisibility(holder.mFoldeName, item.getName());
                // A single video has no count, so null is passed for the count line.
                Utility.setTextWithVisibility(holder.mNoVideos, null);
                holder.mMoreImage.setOnClickListener(holder);
            }
        }
        // The click sends the position captured at bind time, and the holder's current mItem.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListner) {
                    mListner.onListAdapterInteraction(holder.mItem,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVideoList !=null? mVideoList.size():0;
    }

    /**
     * A single holder object handles both the more-icon click and the popup menu choices.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        private final View mView;
        private final ImageDownloadbleView mVideoThumbLogo;
        private final TextView mFoldeName;
        private final TextView mNoVideos;
        private final ImageView mMoreImage;
        public VideoFile mItem;
        private final View mPopupAnchor;
        public int mPosition;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mVideoThumbLogo = (ImageDownloadbleView)itemView.findViewById(R.id.imgview_logo);
            mFoldeName = (TextView)itemView.findViewById(R.id.item_name);
            mNoVideos = (TextView)itemView.findViewById(R.id.item_no_of_videos);
            mMoreImage = (ImageView)itemView.findViewById(R.id.item_more);
            mPopupAnchor = itemView.findViewById(R.id.view_popup_anchor);
        }


        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            // Play and Play from start end in the same listener call. Play from start first
            // removes the stored resume position for this path.
            if (id == R.id.popup_action_play) {
                if (null != mListner) {
                    mListner.onListAdapterInteraction(mItem,mPosition);
                }
            } else if (id == R.id.popup_action_play_from_start) {
                if (null != mListner) {
                    // The resume position is cleared only when a listener exists, so without one
                    // nothing changes.
                    VideoCacheUtils.removeResumePos(mItem.getPath());
                    if (null != mListner) {
                        mListner.onListAdapterInteraction(mItem,mPosition);
                    }
                }
            } else if(id == R.id.popup_action_details){
                if(null != mListner) {
                    mListner.showVideoDetails(mItem);
                }

            }
            else if(id == R.id.popup_action_delete){
                 // The position passed here reaches the listener only after the user confirms in
                 // the dialog.
                 showDeleteConfirmDialog(mItem,mPosition);
            }
            else if(id == R.id.popup_action_add_favourite){
             // If getFavItem returns null, nothing is inserted.
             favInfo =  FavourateInfo.getFavItem(mItem);
             if(favInfo != null){
                 FavInsertTask favInsertTask = new FavInsertTask(CommentsDataSource.getInstance(),false);
                 favInsertTask.execute(favInfo);
             }
             }
            // Returns false for every action, so each click is reported as unhandled.
            return false;
        }

        @Override
        public void onClick(View v) {
            // Only the more icon opens the popup; clicks on other views are ignored here.
            if(v.getId() == R.id.item_more) {
                showVideoFolderMorePopup(v);
            }

        }
        private void showVideoFolderMorePopup(View v) {
            PopupMenu popup = new PopupMenu(v.getContext(), mPopupAnchor);
            popup.inflate(R.menu.popup_video_options);
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

    }
    /**
     * onDeleteVideo runs after the file has already been deleted. showVideoDetails receives only
     * the item.
     */
    public interface OnListAdapterInteractionListener {
        void onListAdapterInteraction(VideoFile item, int position);
        void onDeleteVideo(VideoFile item,int position);
        void showVideoDetails(VideoFile item);
    }
    private void showDeleteConfirmDialog(final VideoFile inItem, final int pos){
        // The listener is cast to Context, so an implementer that is not a Context fails at this
        // cast.
        new AlertDialog.Builder((Context) mListner)
                .setTitle("Confirm")
                .setMessage(R.string.delete_video_confirmation_msg)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The index is looked up by indexOf at confirm time, so notifyItemRemoved
                        // uses the item's current slot. The bind-time pos is only forwarded to the
                        // listener.
                        int index = mVideoList.indexOf(inItem);
                        VideoFile removedItem = mVideoList.remove(index);
                        FolderVideosAdapter.this.notifyItemRemoved(index);
                        // The row is removed before the file is deleted. File.delete returns false
                        // on failure instead of throwing.
                        new File(inItem.getPath()).delete();
                        if(null != mListner) {
                            // The listener receives the object taken out of the list, together
                            // with the bind-time position.
                            mListner.onDeleteVideo(removedItem,pos);
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }
}
