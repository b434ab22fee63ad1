/*
 * Binds a list of DownloadItem entries to RecyclerView rows showing name, size, status, progress
 * and a thumbnail. On bind each holder registers itself as its item's progress listener, and on
 * recycle it unregisters and drops the item so later callbacks stop reaching a reused row. A
 * progress callback posts a runnable through the fragment listener that re-runs
 * setDownloadDataToHolder for the holder's current item. A per-row popup offers start or pause
 * depending on the item's state, plus details and delete; delete removes the entry from the shared
 * list, notifies the listener and fragment, and can also remove the file.
 */
package com.drarinor.downloaderlib.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarinor.downloaderlib.entity.DownloadItem;
import com.drarinor.downloaderlib.entity.ImageDownloadbleView;
import com.drarinor.downloaderlib.fragments.DownloadItemFragment;
import com.drarinor.downloaderlib.threads.IDownloadProgressListner;
import com.drarinor.downloaderlib.utils.DownloadedThumbImageCache;
import com.drarinor.downloaderlib.utils.Utility;
import com.drarinor.videodownloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadItemRecyclerViewAdapter extends RecyclerView.Adapter<DownloadItemRecyclerViewAdapter.ViewHolder> {

    /**
     * Receives row clicks and progress runnables, and is cast to Context for the delete dialog, so
     * it must be a Context when delete is used.
     */
    private final DownloadItemFragment.OnListFragmentInteractionListener mListener;
    private final DownloadItemFragment mDownloadFragment;
    /**
     * Shared with the caller and edited in place by the delete dialog; setData replaces it only
     * with a non-null list.
     */
    private List<DownloadItem> mValues;

    public DownloadItemRecyclerViewAdapter(List<DownloadItem> items, DownloadItemFragment.OnListFragmentInteractionListener listener, DownloadItemFragment inDownloadFragment) {
        mValues = items;
        mListener = listener;
        mDownloadFragment = inDownloadFragment;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.download_item, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Unregistering before clearing mItem stops the old item from calling back into a holder that
     * now shows a different row.
     */
    public void onViewRecycled(final ViewHolder holder) {
        DownloadItem item = holder.mItem;
        if(item!=null) {
            item.removeProgressListner(holder);
        }
        holder.mItem=null;
        super.onViewRecycled(holder);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DownloadItem item = mValues.get(position);
        // A null entry leaves the holder showing whatever it was last bound to.
        if (item != null) {

            item.setProgressListner(holder);
            holder.mItem=item;

            // The click reads holder.mItem when it happens, so it always reports the item most
            // recently bound to this row.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onListFragmentInteraction(holder.mItem, true);
                    }
                }
            });
            setDownloadDataToHolder(holder, item);

        }
    }

    private void setDownloadDataToHolder(final ViewHolder holder, DownloadItem item) {

        Utility.setText(holder.mItemNameView, item.getmFileName());
        Utility.setText(holder.mItemSizeView, item.getmUISizeStr());
        Utility.setTextWithVisibility(holder.mItemStatusView, item.getmUIProgressStr());
        // The progress bar is visible only while a progress string exists, and visibility is
        // changed only when it differs from what is wanted.
        if (item.getmUIProgressStr() != null) {
            if (holder.mItemProgressBar.getVisibility() == View.GONE) {
                holder.mItemProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.mItemProgressBar.getVisibility() == View.VISIBLE) {
                holder.mItemProgressBar.setVisibility(View.GONE);

            }
        }
        holder.mItemProgressBar.setProgress(item.getMiProgress());
        Utility.setText(holder.mItemStrStatus, item.getmStrStatus());
        // This writes the same view as the size string set above, so getmSizeInfoDisplay is what
        // the row ends up showing.
        Utility.setText(holder.mItemSizeView, item.getmSizeInfoDisplay());
        Utility.setTextWithVisibility(holder.mItemTimeLeftView, item.getmStrTimeLeft());
        // Thumbnails load only past 20 percent: progress 21 builds location + "/" + file name and
        // hands it to the cache, while 20 passes a null URL. Exceptions are swallowed so a
        // thumbnail failure never stops the row update.
        if (item.getMiProgress() > 20) {
            try {
                String imgUrl = item.getmLocation()
                        + "/" + item.getmFileName();
                holder.mVideoThumbImage.setmUrl(imgUrl);
                holder.mVideoThumbImage.setVisibility(View.GONE);
                DownloadedThumbImageCache.getImage(holder.mVideoThumbImage);
            } catch (Exception e) {

            }
        } else {
            try {
                holder.mVideoThumbImage.setmUrl(null);
                DownloadedThumbImageCache.getImage(holder.mVideoThumbImage);
            } catch (Exception e) {

            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return mValues!=null?mValues.size():0;
    }

    /**
     * A null list is ignored and the previous list stays bound.
     */
    public void setData(ArrayList<DownloadItem> data) {
        if(data!=null) {
            mValues = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Acts as the item's progress listener, the more-button click handler and the popup menu
     * handler.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  implements IDownloadProgressListner,View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        public final View mView;
        private final TextView mItemStatusView;
        private final TextView mItemNameView;
        private final TextView mItemSizeView;
        private final ProgressBar mItemProgressBar;
        private final View mPopUpButton;
        private final TextView mItemStrStatus;
        private final TextView mItemTimeLeftView;
        /**
         * Null after recycling; set again on the next bind.
         */
        public DownloadItem mItem;
        private final ImageDownloadbleView mVideoThumbImage;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mItemStatusView = (TextView) view.findViewById(R.id.item_status_percent);
            mItemNameView = (TextView) view.findViewById(R.id.item_name);
            mItemSizeView = (TextView) view.findViewById(R.id.item_size);
            mItemProgressBar = (ProgressBar) view.findViewById(R.id.item_progressbar);
            mPopUpButton = view.findViewById(R.id.item_more);
            mItemStrStatus = (TextView) view.findViewById(R.id.item_status);
            mItemTimeLeftView = (TextView) view.findViewById(R.id.item_time_left);
            mPopUpButton.setOnClickListener(this);
            mVideoThumbImage=(ImageDownloadbleView) view.findViewById(R.id.imgview_logo);



        }

        @Override
        public void onDownloadProgress() {
            if (mListener != null) {
                mListener.postRunnable(new DownloadProgressRunnable());

            }
        }


        class DownloadProgressRunnable implements Runnable {


            @Override
            public void run() {
                try {
                    // Reads mItem at run time, so if the row was recycled meanwhile the null item
                    // causes an exception, which is caught and printed.
                    setDownloadDataToHolder(ViewHolder.this, mItem);
                }catch (Exception inE)
                {
                    inE.printStackTrace();
                }
            }
        }

        @Override
        public void onClick(View v) {
            showPopUp(v,this);
        }

        private void showPopUp(View v, ViewHolder viewHolder) {
            if (viewHolder!=null) {
                PopupMenu popup = new PopupMenu(v.getContext(), viewHolder.mPopUpButton);
                //Inflating the Popup using xml file
                popup.inflate(R.menu.download_item_options);
                Menu menu = popup.getMenu();
                MenuItem start = menu.findItem(R.id.popup_action_start);
                MenuItem pause = menu.findItem(R.id.popup_action_pause);

                DownloadItem item = viewHolder.mItem;
                // Finished items get neither action; stopped or errored items get start, and any
                // other state gets pause. This code only ever makes an item visible, so the menu
                // resource sets the default.
                if (item != null && !item.ismIsFinished()) {
                    if (item.isStopped()||item.ismError()) {
                         if (start != null) {
                            start.setVisible(true);

                        }

                    } else {
                        if (pause != null) {
                            pause.setVisible(true);
                        }
                    }



                }
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(this);
                popup.show();


            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Start, pause and delete report the click as handled; details and unknown ids return
            // false even when the listener was called.
            DownloadItem downloadItem = mItem;
            int id = item.getItemId();
            // The row may have been recycled while its popup stayed open.
            if (downloadItem == null) {
                return false;
            }
            if (id == R.id.popup_action_start) {
                downloadItem.startDownload();
                return true;
            } else if (id == R.id.popup_action_pause) {
                downloadItem.setPauseDownloadFromUI();
                return true;
            } else if (id == R.id.popup_action_delete) {
                showDeleteConfirmDialog(downloadItem);
                return true;
            } else {
                if (id == R.id.popup_action_details && mListener != null) {
                    mListener.onListFragmentInteraction(downloadItem, false);
                }
                return false;
            }

        }

        private void showDeleteConfirmDialog(final DownloadItem inItem) {

            // The inflater and the dialog both take their Context from mListener.
            LayoutInflater li = LayoutInflater.from((Context)mListener);
            @SuppressLint("InflateParams") View deleteView = li.inflate(R.layout.delete_dialog_layout, null);

            final CheckBox switchView = (CheckBox) deleteView.findViewById(R.id.checkBox);

            new AlertDialog.Builder((Context)mListener)
                    .setTitle("Confirm")
                    .setMessage("Do you really want to delete download info?")
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            List<DownloadItem> values = mValues;
                            // The position is looked up when the button is pressed, so earlier
                            // removals are taken into account, and notifyItemRemoved uses the same
                            // index to keep the list animation in step.
                            int index = values.indexOf(inItem);
                            values.remove(index);
                            notifyItemRemoved(index);
                            inItem.setDeleted();
                            mListener.onItemDeleted(inItem);
                            // The checkbox decides whether the file at location/file name on disk
                            // is removed too; if it is unchecked, only the list entry goes.
                            if (switchView.isChecked()) {
                                File file = new File(inItem.getmLocation() + "/" + inItem.getmFileName());
                                file.delete();
                            }
                            if (mDownloadFragment != null)
                            {
                                // The fragment receives the shortened list so it can refresh its
                                // progress display.
                                mDownloadFragment.handleProgress(values);
                            }
                        }})
                    .setView(deleteView)
                    .setNegativeButton(android.R.string.no, null).show();
        }
    }
}
