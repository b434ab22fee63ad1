/*
 * Binds VideoFromWeb rows in a RecyclerView. Each row is either an image ad filling the row or an
 * entry with a title, a description, an optional URL and a logo. The fragment replaces the whole
 * list through setData, and a tap on a row is passed to the fragment's listener with that row's
 * item.
 */
package com.drarinor.downloaderlib.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarinor.downloaderlib.entity.ImageDownloadbleView;
import com.drarinor.downloaderlib.entity.VideoFromWeb;
import com.drarinor.downloaderlib.entity.VideoFromWebData;
import com.drarinor.downloaderlib.utils.ImageCache;
import com.drarinor.downloaderlib.utils.Utility;
import com.drarinor.videodownloader.R;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that can display a {@link VideoFromWeb} and makes a call to the
 * specified {@link VideosFromWeb.OnListFragmentInteractionListener}.
 */
public class WebVideoDataRecyclerViewAdapter extends RecyclerView.Adapter<WebVideoDataRecyclerViewAdapter.ViewHolder> {

    /**
     * Null until setData runs; setData assigns the data object's own list, not a copy.
     */
    private ArrayList<VideoFromWeb> mValues;
    /**
     * May be null, so the click handler checks it first.
     */
    private final VideosFromWeb.OnListFragmentInteractionListener mListener;

    public WebVideoDataRecyclerViewAdapter(ArrayList<VideoFromWeb> items, VideosFromWeb.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        try {
            // The row is not attached to the parent here; RecyclerView attaches it itself.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_webvideodata, parent, false);
        } catch (Exception e) {
            throw e;
        }
        // Inflation either gives the row or throws its error.
        if (view == null) view = new View(parent.getContext());
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Binding happens only for positions below getItemCount, so the list is non-null here.
        holder.mItem = mValues.get(position);
        // Every branch sets the visibility of both the ad and main views, because a recycled
        // holder keeps the state of its last item.
        if (holder.mItem.isImgAdversment) {
            holder.mLlayoutWebmain.setVisibility(View.GONE);
            holder.mImgVidewAd.setVisibility(View.VISIBLE);
            // For ad rows, mLogo holds the ad image address.
            holder.mImgVidewAd.setmUrl(holder.mItem.mLogo);
            ImageCache.setBitmap(holder.mItem.mLogo, holder.mImgVidewAd, true);
        } else {
            holder.mLlayoutWebmain.setVisibility(View.VISIBLE);
            holder.mImgVidewAd.setVisibility(View.GONE);
            Utility.setText(holder.mTxtViewTitle, holder.mItem.mTitle);
            Utility.setText(holder.mTextViewDescription, holder.mItem.mDescription);
            // Otherwise null is passed in place of the URL.
            if (holder.mItem.mIsShowUrl) {
                Utility.setTextWithVisibility(holder.mTextViewUrl, holder.mItem.mUrl);
            } else {
                Utility.setTextWithVisibility(holder.mTextViewUrl, null);
            }

            // Only values that begin with "http" are loaded, which includes "https"; null or any
            // other value hides the logo.
            if (holder.mItem.mLogo != null && holder.mItem.mLogo.startsWith("http")) {
                holder.mImgViewLogo.setVisibility(View.VISIBLE);
                holder.mImgViewLogo.setmUrl(holder.mItem.mLogo);
                ImageCache.setBitmap(holder.mItem.mLogo, holder.mImgViewLogo, true);
            } else {
                holder.mImgViewLogo.setVisibility(View.GONE);
            }
        }

        // The listener reads holder.mItem when the tap happens, so it always reports the item most
        // recently bound to this holder.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the fragment's empty checks see 0 before the first data
        // arrives.
        return mValues != null ? mValues.size() : 0;
    }

    public void setData(VideoFromWebData data) {

        // Null data is ignored and the old list stays; otherwise every row is rebound.
        if (data != null) {
            mValues = data.mWebVideosList;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the child view lookups once per row, so binding does not search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        /**
         * Image shown in place of the whole row for ad items.
         */
        public ImageDownloadbleView mImgVidewAd = null;
        public ImageDownloadbleView mImgViewLogo = null;
        public View mLlayoutWebmain = null;
        public TextView mTextViewDescription = null;
        public TextView mTextViewUrl = null;
        public TextView mTxtViewTitle = null;
        public VideoFromWeb mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // A failed lookup or cast throws its error; a view not found leaves its field null.
            try {
                mLlayoutWebmain = view.findViewById(R.id.ll_webvideo_main);
                mImgVidewAd = (ImageDownloadbleView) view.findViewById(R.id.img_view_ad);
                mImgViewLogo = (ImageDownloadbleView) view.findViewById(R.id.imgview_logo);
                mTxtViewTitle = (TextView) view.findViewById(R.id.txtview_title);
                mTextViewDescription = (TextView) view.findViewById(R.id.txtview_description);
                mTextViewUrl = (TextView) view.findViewById(R.id.txtview_url);
            } catch (Exception e) {
                throw e;
            }
        }
    }
}
