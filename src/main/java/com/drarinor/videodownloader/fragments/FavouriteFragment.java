/*
 * Shows the favourites list. onCreateView builds the RecyclerView with an empty adapter, then
 * starts GetAllFavourateInfoTask on the shared CommentsDataSource with this fragment as its
 * listener. The task later delivers the rows to onFavDataObtained, which replaces the adapter's
 * data and switches the empty-list message on or off.
 */
package com.drarinor.videodownloader.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarinor.videodownloader.R;
import com.drarinor.videodownloader.adapters.FavVideosRecycleAdaper;
import com.drarinor.videodownloader.db.CommentsDataSource;
import com.drarinor.videodownloader.entity.FavourateInfo;
import com.drarinor.videodownloader.interfaces.IFavourateDBListner;
import com.drarinor.videodownloader.tasks.GetAllFavourateInfoTask;

import java.util.ArrayList;

/**
 * Lists the favourite videos, newest first, read off the UI thread.
 */
public class FavouriteFragment extends Fragment implements IFavourateDBListner {

    private FavVideosRecycleAdaper mAdapter;
    /**
     * Shown only while the adapter holds no rows; its state is set each time new data arrives.
     */
    private View mNoFavouritesView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite_list, container, false);
        mNoFavouritesView = view.findViewById(R.id.txt_no_favourites);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
        // The adapter starts out empty, and its count only reflects favourites once
        // onFavDataObtained has run.
        mAdapter = new FavVideosRecycleAdaper();
        recyclerView.setAdapter(mAdapter);
        // The rows arrive after onCreateView has returned, through the listener callback, so the
        // list stays empty at first.
        new GetAllFavourateInfoTask(this, CommentsDataSource.getInstance()).execute();
        return view;
    }

    @Override
    public void onFavDataObtained(ArrayList<FavourateInfo> inFavList) {
        mAdapter.setData(inFavList);
        mAdapter.notifyDataSetChanged();
        // This is checked after setData, so the message follows the new count, for example it is
        // visible when 0 rows arrive.
        mNoFavouritesView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
