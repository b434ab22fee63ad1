/*
 * Supplies a RecyclerView with a fixed set of numbered link rows. Each row shows its 1-based
 * position and passes taps to one click listener supplied by the caller. getItemViewType picks the
 * row kind for each position, onCreateViewHolder inflates the layout that matches that kind, and
 * onBindViewHolder fills in the link rows.
 */
package com.drarinor.videodownloader.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarinor.videodownloader.R;

public class WebLinksRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; any value
     * other than VIEW_TYPE_LINK gets the ad layout.
     */
    private static final int VIEW_TYPE_AD = 101;
    private static final int VIEW_TYPE_LINK = 102;

    /**
     * Shared by every link row; on a tap it receives the root view of the row that was tapped.
     */
    private final View.OnClickListener mListener;

    public WebLinksRecycleAdapter(View.OnClickListener inListener) {
        mListener = inListener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return
                (viewType == VIEW_TYPE_LINK)?
                new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weblivelinks_layout_item, parent, false))
                        :new ViewAdHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.native_express_ad_layout, parent, false));

    }

    @Override
    public int getItemViewType(final int position) {
        return (position == 3) ? VIEW_TYPE_AD : VIEW_TYPE_LINK;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Only positions 0 to 2 are link rows that can be cast to ViewHolder; at position 3 the
        // holder is a ViewAdHolder and the cast would throw. Position 0 shows "1" and position 2
        // shows "3".
        if (position < 3) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            holder.mTextView.setText(String.valueOf(position + 1));
            holder.mView.setOnClickListener(mListener);
        }
    }

    @Override
    public int getItemCount() {
        // Fixed row count, which must stay in step with the position checks in getItemViewType and
        // onBindViewHolder.
        return 3;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;
        private final TextView mTextView;

        private ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mTextView = (TextView) itemView.findViewById(R.id.txt_view_name);
        }
    }

    private class ViewAdHolder extends RecyclerView.ViewHolder {

        private ViewAdHolder(
                View itemView) {
            super(itemView);
        }
    }
}
