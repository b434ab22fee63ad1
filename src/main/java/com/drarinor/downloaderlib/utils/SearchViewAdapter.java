/*
 * Autocomplete adapter that offers the user's typed text, trimmed, as the only dropdown entry. The
 * filter builds a list of one item or none on Filter's worker thread, and publishResults swaps
 * that list into mFilteredData. getCount and getItem read mFilteredData instead of ArrayAdapter's
 * own list, so items added through the superclass are never shown. Each row is inflated once and
 * keeps its holder in the view tag for reuse.
 */
package com.drarinor.downloaderlib.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarinor.videodownloader.R;

import java.util.ArrayList;

public class SearchViewAdapter extends ArrayAdapter<String> {
    private Context mContext;

    private ArrayList<String> mFilteredData;

    public SearchViewAdapter(Context context, int resource) {
        super(context, resource);

        mContext = context;
    }

    @Override
    @NonNull
    public View getView(int position,  View convertView, @NonNull ViewGroup parent) {
        String item = this.getItem(position);
        if (item != null) {
            SuggestionHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.two_line_autocomplete, parent, false);
                holder = new SuggestionHolder(convertView,mContext);
                convertView.setTag(holder);
            } else {
                holder = (SuggestionHolder)convertView.getTag();
            }

            holder.mTitle.setText(item);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // Zero until the first filter pass publishes, so the dropdown starts empty.
        return mFilteredData != null ? mFilteredData.size() : 0;
    }

    @Override
    @Nullable
    public String getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return mFilteredData != null && mFilteredData.size() > position ? mFilteredData.get(position) : null;
    }


    private  void setDropDowndata(ArrayList<String> dropDowndata){
        mFilteredData = dropDowndata;
        // Tells the attached list to redraw with the new data.
        notifyDataSetChanged();
    }


    @Override
    @NonNull
    public Filter getFilter() {
        return new SearchFilter();
    }

    // Offers the trimmed query itself as the only suggestion
    private class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            ArrayList<String> filterResult = new ArrayList<>();
            // Whitespace-only input gives an empty list and so no entry; "  cat " becomes "cat".
            if(constraint != null && constraint.toString().trim().length() > 0) {
               filterResult.add(constraint.toString().trim());
            }

            FilterResults result = new FilterResults();
            result.values = filterResult;

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            setDropDowndata((ArrayList<String>)results.values);
        }
    }

    private static class SuggestionHolder {

        final TextView mTitle;

        /**
         * The arrow icon is set once here, per inflated row, not on every bind.
         */
        SuggestionHolder(@NonNull View view, Context inContext) {
            mTitle = (TextView) view.findViewById(R.id.title);
            ImageView icon =(ImageView) view.findViewById(R.id.suggestionIcon);
            icon.setImageDrawable(Utility.getVectorDrawable(inContext,R.drawable.ic_arrow_forward_black_24dp));
        }
    }
}
