/*
 * Each view creation wires up the hint and the list, then reads every stored stream from the
 * shared data source and hands the rows to a new adapter. The hint shows only while that read is
 * empty. The same adapter and hint view are later handed to the add-stream dialog from onClick.
 * The list is loaded only in onCreateView.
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
import com.drarinor.videodownloader.adapters.StreamRecycleViewAdapter;
import com.drarinor.videodownloader.db.CommentsDataSource;
import com.drarinor.videodownloader.entity.StreamInfo;
import com.drarinor.videodownloader.uiutils.DialogUtils;

import java.util.List;

/**
 * Lists the user's streams from the database. onClick (the activity's button, with a null view,
 * or the empty-list hint) opens the add-stream dialog.
 */
public class StreamFragment extends Fragment implements View.OnClickListener {

    private StreamRecycleViewAdapter mAdapter;
    private View mAddStreamsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stream_list, container, false);
        mAddStreamsView = view.findViewById(R.id.txt_add_streams);
        mAddStreamsView.setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
        // The adapter gets the activity and the hint view; it must exist before any click, since
        // onClick passes it on to the dialog.
        mAdapter = new StreamRecycleViewAdapter(getActivity(), mAddStreamsView);
        recyclerView.setAdapter(mAdapter);

        CommentsDataSource datasource = CommentsDataSource.getInstance();
        // The read runs on the UI thread between open and close of the singleton data source, and
        // must stay between them.
        datasource.open();
        List<StreamInfo> streams = datasource.getAllComments();
        datasource.close();
        mAdapter.setStreamsData(streams);
        mAdapter.notifyDataSetChanged();
        // For example, 0 rows gives VISIBLE and 3 rows gives GONE; a null list from the data
        // source would throw here.
        mAddStreamsView.setVisibility(streams.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onClick(View v) {
        // v is not read, so the hint and a null view act the same; mAdapter and mAddStreamsView
        // are set only in onCreateView and are null if this runs before it.
        DialogUtils.showDialog(null, 0, getActivity(), CommentsDataSource.getInstance(), mAdapter, mAddStreamsView).show();
    }
}
