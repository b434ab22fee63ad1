/*
 * Lists EmbededVideoUrl entries with a name and an optional size. Tapping a row, or choosing
 * download from the row's popup, sends the URL to downloadItem, which first tries
 * PlayerConfig.launchExternalDownloader and shows the download dialog only when that returns
 * false. The popup's play option instead passes the URL to the listener's playVideo. The dialog
 * listener is also cast to Activity, so the object passed in must be both.
 */
package com.drarinor.downloaderlib.adapters;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarinor.downloaderlib.entity.EmbededVideoUrl;
import com.drarinor.downloaderlib.utils.DialogUtils;
import com.drarinor.downloaderlib.utils.IDownloadDialogEventListner;
import com.drarinor.downloaderlib.utils.PlayerConfig;
import com.drarinor.downloaderlib.utils.Utility;
import com.drarinor.videodownloader.R;

import java.util.ArrayList;
import java.util.List;

public class EmbededVideoAdapter extends RecyclerView.Adapter<EmbededVideoAdapter.ViewHolder> {
    /**
     * Cast to Activity in downloadItem, so it must be an Activity as well as a listener.
     */
    private final IDownloadDialogEventListner mDialogEventListner;
    private final Activity mActivity;
    private List<EmbededVideoUrl> mUrlList ;

    public EmbededVideoAdapter(IDownloadDialogEventListner inListner, ArrayList<EmbededVideoUrl> vids, Activity inActivity) {
        mDialogEventListner =inListner;
        mUrlList =vids;
        mActivity=inActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.embeded_video_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        EmbededVideoUrl item = mUrlList.get(position);
        if (item != null)
        {
            holder.mItem=item;
            Utility.setText(holder.mTxtEmbedVideoUrl, item.getmName());
            // A null size clears the text, so a reused row does not keep the previous entry's
            // size.
            if (item.getmSizeStr()!=null) {
                Utility.setText(holder.mTxtMediaSize,item.getmSizeStr());
            } else {
                holder.mTxtMediaSize.setText(null);
            }
            // Captured at bind time, so a tap downloads the URL the row was bound with.
            final String url = item.getmUrl();
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadItem(url);
                }
            });
        }
    }

    private void downloadItem(String url) {
        // A false result means no external downloader took the URL, so the built-in dialog is
        // shown.
        if(!PlayerConfig.launchExternalDownloader(mActivity,url))
        {
            DialogUtils.showDownloadDialog((Activity) mDialogEventListner, mDialogEventListner, url);
        }
    }

    @Override
    public int getItemCount() {
        return mUrlList !=null? mUrlList.size() :0;
    }

    /**
     * Unlike the download adapter, this accepts a null list (count becomes 0) and refreshes only
     * when notifyChange is true; otherwise the caller must notify.
     */
    public void setData(ArrayList<EmbededVideoUrl> data, boolean notifyChange) {
        mUrlList =data;
        if (notifyChange)
         notifyDataSetChanged();
    }

    public List<EmbededVideoUrl> getmUrlList() {
        return mUrlList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        private final View mView;
        private final TextView mTxtEmbedVideoUrl;
        private final TextView mTxtMediaSize;
        private final ImageView mImgViewMore;
        /**
         * Set on each bind with a non-null entry; it is read by the popup handler.
         */
        private EmbededVideoUrl mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTxtEmbedVideoUrl = (TextView) view.findViewById(R.id.txt_embed_video_url);
            mTxtMediaSize= (TextView) view.findViewById(R.id.item_size);
            mImgViewMore= (ImageView) view.findViewById(R.id.item_more);
            mImgViewMore.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            showPopUp(v);
        }

        private void showPopUp(View v) {

                // The popup is anchored on the tapped more icon.
                PopupMenu popup = new PopupMenu(v.getContext(), v);
                //Inflating the Popup using xml file
                popup.inflate(R.menu.browser_video_embed_options);
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(this);
                popup.show();

        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Uses the row's current entry, and returns false for every choice.
            EmbededVideoUrl videoUrl = mItem;
            if (item.getItemId()== R.id.popup_action_download) {
                downloadItem(videoUrl.getmUrl());
            }else if (item.getItemId()==R.id.popup_action_play) {
                if (mDialogEventListner!= null)
                    mDialogEventListner.playVideo(mActivity,videoUrl.getmUrl());
            }
            return false;
        }
    }
}
