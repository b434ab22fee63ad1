/*
 * Builds, without showing, a dialog to add or edit a stream entry made of a name and a URL. If a
 * StreamInfo is given, its values prefill the fields, and saving replaces it. The old record is
 * deleted from the data source and the adapter row at position is removed before the new record is
 * created. An empty name or URL makes the positive button only close the dialog.
 */
package com.drarinor.videodownloader.uiutils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.drarinor.videodownloader.R;
import com.drarinor.videodownloader.adapters.StreamRecycleViewAdapter;
import com.drarinor.videodownloader.db.CommentsDataSource;
import com.drarinor.videodownloader.entity.StreamInfo;

public class DialogUtils {

    /**
     * When editing, position must be inStreamInfo's row in streamAdapter; it is not read when
     * inStreamInfo is null, and addStreams may be null.
     */
    public static AlertDialog showDialog(final StreamInfo inStreamInfo, int position, Context inContext,
                                         final CommentsDataSource datasource, final StreamRecycleViewAdapter streamAdapter, final View addStreams) {

        AlertDialog.Builder builder = new AlertDialog.Builder(inContext);
        LayoutInflater inflater = LayoutInflater.from(inContext);
        builder.setTitle(R.string.add_stream);

        final View dialogView = inflater.inflate(R.layout.aqua_add_stream_layout, null);

        if (inStreamInfo != null) {
            ((EditText) dialogView.findViewById(R.id.stream_name)).setText(inStreamInfo.getName());
            ((EditText) dialogView.findViewById(R.id.stream_url)).setText(inStreamInfo.getUrl());
        }

        builder.setView(dialogView)
                // Add action buttons
                .setPositiveButton(R.string.add_stream, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String streamName = ((EditText) dialogView.findViewById(R.id.stream_name)).getText().toString();
                        String streamUrl = ((EditText) dialogView.findViewById(R.id.stream_url)).getText().toString();

                        // The id is the URL's hashCode, so equal URL strings give equal ids;
                        // editing only the name keeps the same id as the deleted entry.
                        final StreamInfo information = new StreamInfo(streamUrl.hashCode(), streamName, streamUrl);
                        if (information != null) {
                            if (!TextUtils.isEmpty(streamName) && !TextUtils.isEmpty(streamUrl)) {
                                // The store is opened only after both fields pass the check, so
                                // cancelled or empty input never touches it.
                                datasource.open();
                                // Editing removes the old entry from the store and the list first,
                                // so if the create result is below 0, neither the old nor the new
                                // entry is shown.
                                if (inStreamInfo != null) {
                                    datasource.deleteComment(inStreamInfo);
                                    streamAdapter.deleteElement(position);
                                }

                                // Only a result of 0 or more shows the stream: addStreams is
                                // hidden and the adapter gains the new item.
                                if (datasource.createComment(information) > -1) {

                                    if (addStreams != null) {
                                        addStreams.setVisibility(View.GONE);
                                    }
                                    streamAdapter.addNewStream(information);
                                }
                                datasource.close();
                            }
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogUtils.CancelClickListener());
        return builder.create();
    }

    /**
     * Cancel closes the dialog without reading the fields or touching the data source.
     */
    static class CancelClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
        }
    }
}
