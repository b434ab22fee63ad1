/*
 * Shows the user's favourite videos as rows with a thumbnail and a name, using the same row layout
 * as the folder lists. Tapping a row opens the player for that row's item. The more icon opens a
 * popup with two actions: open the video, or remove it from favourites. Removal starts a
 * FavRemoveTask and also takes the row out of the list at once. setData only stores the list
 * reference, so the caller must notify the adapter after setting it.
 */
package com.drarinor.videodownloader.adapters;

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
import com.drarinor.videodownloader.tasks.FavRemoveTask;
import com.drarinor.videodownloader.utils.Activitylauncher;

import java.util.ArrayList;

public class FavVideosRecycleAdaper  extends RecyclerView.Adapter<FavVideosRecycleAdaper.ViewHolder> {
    /**
     * This is the same list object passed to setData, not a copy, so popup removals also change
     * the caller's list. It stays null until setData is called, and getItemCount then reports zero
     * rows.
     */
    private ArrayList<FavourateInfo> mFavouriteVideoList;

    @Override
    public FavVideosRecycleAdaper.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView adds the row to the
        // parent itself.
        return new FavVideosRecycleAdaper.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_video_folder, parent, false));
    }

    @Override
    public int getItemCount() {
        return mFavouriteVideoList !=null? mFavouriteVideoList.size():0;
    }
    /**
     * Only the reference is replaced; no notify call is made here.
     */
    public void setData(ArrayList<FavourateInfo> data) {
        mFavouriteVideoList = data;
    }

    @Override
    public void onViewRecycled(FavVideosRecycleAdaper.ViewHolder holder) {
        // The bound item and the thumbnail bitmap are cleared so a reused row shows no old picture
        // before its next bind. Any exception is swallowed so that super.onViewRecycled is always
        // reached.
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
    public void onBindViewHolder(final FavVideosRecycleAdaper.ViewHolder holder, int position) {
        if(mFavouriteVideoList !=null) {
            FavourateInfo item = mFavouriteVideoList.get(position);
            holder.mItem = item;
            if (item != null) {
                // getImage receives only the view, so the URL has to be set on the view before the
                // call.
                holder.mVideoThumbLogo.setmUrl(item.getThumbUrl());
                DownloadedThumbImageCache.getImage(holder.mVideoThumbLogo);
                Utility.setTextWithVisibility(holder.mFoldeName, item.getName());
                // Favourites have no video count, so the count line is given an empty string.
                Utility.setTextWithVisibility(holder.mNoVideos, "");
                // The holder itself handles the more-icon click and builds the popup.
                holder.mMoreImage.setOnClickListener(holder);
            }
        }
        // This listener is set even when the list or the item is null. It reads holder.mItem at
        // click time rather than keeping the item bound here.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activitylauncher.launchPlayerActivity(holder.mView.getContext(), holder.mItem);
            }
        });
    }

    /**
     * The holder is a non-static inner class so the popup can reach the adapter's list and call
     * notifyItemRemoved.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{
        private final View mView;
        private final ImageDownloadbleView mVideoThumbLogo;
        private final TextView mFoldeName;
        private final TextView mNoVideos;
        private final ImageView mMoreImage;
        private FavourateInfo mItem;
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
        public void onClick(final View v) {
            // The popup is anchored to mPopupAnchor, not to the icon that was clicked.
            PopupMenu popup = new PopupMenu(v.getContext(), mPopupAnchor);
            popup.getMenuInflater().inflate(R.menu.fav_menu_item, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.open_app:
                            Activitylauncher.launchPlayerActivity(v.getContext(), mItem);
                            break;
                        case R.id.remove_from_fav:
                            // Removal from storage is handed to FavRemoveTask with the shared
                            // CommentsDataSource. The list row is removed straight away, without
                            // waiting for the task.
                            FavRemoveTask favRemoveTask = new FavRemoveTask(CommentsDataSource.getInstance(),false);
                            favRemoveTask.execute(mItem);

                            // The index is read before removal so notifyItemRemoved names the slot
                            // the item held. For example, removing the item at index 2 of 5 leaves
                            // 4 rows and animates slot 2 away.
                            int index = mFavouriteVideoList.indexOf(mItem);
                            mFavouriteVideoList.remove(mItem);
                            notifyItemRemoved(index);
                            break;
                    }
                    // Returns true for every menu item, so each click is reported as handled.
                    return true;
                }
            });
            popup.show();
        }


    }

}
