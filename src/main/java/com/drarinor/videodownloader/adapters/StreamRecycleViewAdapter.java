/*
 * Lists saved streams, showing each stream's name in upper case and its URL. Tapping a row
 * launches the player on the stream URL. Tapping the row's options view opens
 * PopupUtils.showStreamsPopup with the item, the data source, the current position, this adapter
 * and the add-streams layout. deleteElement and addNewStream edit the list and notify only the
 * affected row. The list starts out empty, and setStreamsData replaces it without notifying.
 */
package com.drarinor.videodownloader.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarinor.videodownloader.R;
import com.drarinor.videodownloader.db.CommentsDataSource;
import com.drarinor.videodownloader.entity.StreamInfo;
import com.drarinor.videodownloader.media.Util;
import com.drarinor.videodownloader.uiutils.PopupUtils;
import com.drarinor.videodownloader.utils.Activitylauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StreamRecycleViewAdapter extends RecyclerView.Adapter<StreamRecycleViewAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Used both to launch the player and to show the options popup.
     */
    private Context mContext;
    private List<StreamInfo> mStreamsInfo;
    private CommentsDataSource mDatasource;
    /**
     * Not used by the adapter itself; it is passed on to the streams popup.
     */
    private final View mStreamsLayout;

    public  StreamRecycleViewAdapter(Context inContext,View inViewAddStreamsLayout){
        mDatasource = CommentsDataSource.getInstance();
        mContext =inContext;
        mStreamsLayout = inViewAddStreamsLayout;
        // Starting with an empty list lets getItemCount and getItem run before any data arrives.
        mStreamsInfo = new ArrayList<StreamInfo>();
    }


    @Override
    public StreamRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StreamRecycleViewAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.aqua_stream_list_element, parent, false));
    }

    @Override
    public void onBindViewHolder(final StreamRecycleViewAdapter.ViewHolder holder, int position) {
        StreamInfo fileElement = getItem(position);
        if (fileElement != null) {
            holder.mItem = fileElement;
            // The holder is kept in the options view's tag, and onClick reads its current position
            // from it (rows move without a rebind when a stream is added or removed).
            holder.mViewOp.setTag(holder);
            holder.mViewOp.setOnClickListener(this);
            // Locale.ENGLISH keeps the upper-casing the same on every device locale; under a
            // Turkish locale, for example, "i" would become a dotted capital.
            holder.mfileName.setText(fileElement.getName().toUpperCase(Locale.ENGLISH));
            holder.mfileUrl.setText(fileElement.getUrl());
            // The holder handles row taps, and the adapter handles taps on the options view.
            holder.itemView.setOnClickListener(holder);
        }
    }
    private StreamInfo getItem(int position) {
        // A position past the end gives null, and the bind then skips the row. For example, with 3
        // streams, position 3 returns null.
        return position < mStreamsInfo.size()?mStreamsInfo.get(position):null;
    }

    @Override
    public int getItemCount() {
        return mStreamsInfo!=null?mStreamsInfo.size():0;
    }
    public void setStreamsData(List<StreamInfo> streamsData) {
        // The list is replaced by reference without notifying. A null list makes getItemCount
        // return 0.
        mStreamsInfo = streamsData;
    }

    @Override
    public void onClick(View v) {
        // The row's position now, from the holder that onBindViewHolder stored in the tag. A view
        // without that tag fails here.
        int pos = ((ViewHolder)v.getTag()).getAdapterPosition();
        // The popup receives this adapter and the current position, which matches what
        // deleteElement expects.
        PopupUtils.showStreamsPopup(mContext, v, getItem(pos), mDatasource,pos,StreamRecycleViewAdapter.this,mStreamsLayout);
    }
    public void deleteElement(int pos) {
        // pos must be a valid index. Removing at 1 of 3 leaves 2 rows and animates only that slot.
        mStreamsInfo.remove(pos);
        StreamRecycleViewAdapter.this.notifyItemRemoved(pos);
    }
    public void addNewStream(StreamInfo information) {
        // New streams go to the top. Inserting at 0 moves every other row down by one without a
        // rebind.
        mStreamsInfo.add(0,information);
        StreamRecycleViewAdapter.this.notifyItemInserted(0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView mfileUrl,mfileName;
        public View mViewOp;
        public StreamInfo mItem;
        public ViewHolder(View convertView) {
            super(convertView);
            mfileName = (TextView) convertView.findViewById(R.id.txt_stream_name);
            mfileUrl = (TextView) convertView.findViewById(R.id.txt_stream_url);
            mViewOp = (View) convertView.findViewById(R.id.ll_options_more);
            Util.setOptionsVisible(mViewOp);
        }

        @Override
        public void onClick(View v) {
            // Launches the player using only the bound stream's URL.
            Activitylauncher.launchPlayer(mContext, mItem.getUrl(),null, -1, -1,-1, -1);
        }
    }
}
