/*
 * Shows a list of sports links as single text rows. Each row carries its PluginSportsLink as the
 * view tag and uses the click listener given to the constructor, so that listener reads the tapped
 * link from the view's tag. setSportspluginData replaces the list without notifying.
 */
package com.drarinor.videodownloader.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarinor.videodownloader.R;
import com.drarinor.videodownloader.entity.PluginSportsLink;

import java.util.ArrayList;

public class SportsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<PluginSportsLink> mSportsPluginList;
    /**
     * A single listener is shared by all rows; the row's tag tells it which link was tapped.
     */
    private final View.OnClickListener mListener;

    private static final int VIEW_TYPE_AD = 101;
    private static final int VIEW_TYPE_LINK = 102;


    public SportsRecyclerViewAdapter(View.OnClickListener listener) {
        mListener = listener;
     }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The same link row layout is inflated whatever viewType is.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.weblivelinks_layout_item, parent, false));
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, final int position) {

        // Any exception while binding is swallowed, such as a null list or a failed holder cast.
        // The row then keeps whatever it showed before.
        try{
            ViewHolder holder = (ViewHolder)viewHolder;
            PluginSportsLink item = mSportsPluginList.get(position);
            if (item != null) {
                holder.mTextView.setText(item.mName);
                // The tag is how the shared listener learns which link this row stands for.
                holder.mView.setTag(item);
                holder.mView.setOnClickListener(mListener);
            }

        }catch(Exception e){
        }



    }

    @Override
    public int getItemCount() {
        return mSportsPluginList !=null? mSportsPluginList.size():0;
    }

    /**
     * Only the reference is stored; the caller must notify the adapter.
     */
    public void setSportspluginData(ArrayList<PluginSportsLink> sportspluginData) {
        mSportsPluginList = sportspluginData;
    }



    class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView mTextView;
        private ViewHolder(View itemView) {
            super(itemView);
            mView=itemView;
            mTextView = (TextView)itemView.findViewById(R.id.txt_view_name);

        }

    }

}
