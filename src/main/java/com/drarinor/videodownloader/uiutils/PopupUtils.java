/*
 * Shows a context menu for one stream row, anchored at the row's view_popup_anchor child, and
 * carries out the chosen action. Play launches the player with the stream URL, null, and -1 for
 * each numeric argument. Delete removes the record and then the adapter row at index i. Edit opens
 * the DialogUtils dialog prefilled with this stream.
 */
package com.drarinor.videodownloader.uiutils;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.drarinor.videodownloader.R;
import com.drarinor.videodownloader.adapters.StreamRecycleViewAdapter;
import com.drarinor.videodownloader.db.CommentsDataSource;
import com.drarinor.videodownloader.entity.StreamInfo;
import com.drarinor.videodownloader.utils.Activitylauncher;

public class PopupUtils {
    public static void showStreamsPopup(final Context context, View v, final StreamInfo streamInfo,
                                        final CommentsDataSource datasource, final int i, final StreamRecycleViewAdapter streamAdapter, final View addStreams) {
        PopupMenu popup = new PopupMenu(context, v.findViewById(R.id.view_popup_anchor));
        popup.getMenuInflater().inflate(R.menu.your_stream_context_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_play:
                        Activitylauncher.launchPlayer(context, streamInfo.getUrl(), null, -1, -1, -1, -1);
                        break;

                    case R.id.menu_delete:
                        // The store is updated before the list. i must still be this stream's
                        // adapter position when the item is picked, or another row is removed.
                        datasource.open();
                        datasource.deleteComment(streamInfo);
                        datasource.close();
                        streamAdapter.deleteElement(i);
                        break;

                    case R.id.menu_edit:
                        DialogUtils.showDialog(streamInfo, i, context, datasource, streamAdapter, addStreams).show();
                        break;
                }
                // Returns true for every item, including ids the switch does not handle, so each
                // click is reported as handled.
                return true;
            }
        });
        popup.show();
    }
}
