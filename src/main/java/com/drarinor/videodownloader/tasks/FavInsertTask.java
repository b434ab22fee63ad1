/*
 * Writes one FavourateInfo to the database off the UI thread. The constructor flag decides whether
 * the item goes into history or into favourites. Only params[0] is used, so any further items
 * passed to execute are ignored, and no result or callback reaches the caller.
 */
package com.drarinor.videodownloader.tasks;

import android.os.AsyncTask;

import com.drarinor.videodownloader.db.CommentsDataSource;
import com.drarinor.videodownloader.entity.FavourateInfo;

public class FavInsertTask extends AsyncTask<FavourateInfo, Void, Void> {

    private CommentsDataSource mDatabaseSource;
    private boolean mIsHistory;

    public FavInsertTask(CommentsDataSource inDatabaseSource, boolean isHistory) {
        mDatabaseSource = inDatabaseSource;
        mIsHistory = isHistory;
    }

    @Override
    protected Void doInBackground(FavourateInfo... params) {

        try {
            // The data source must be open before the create call and is closed after it; any
            // exception on the way is caught and the task simply ends.
            mDatabaseSource.open();

            if (mIsHistory) {
                mDatabaseSource.createHistory(params[0]);
            } else {
                mDatabaseSource.createFav(params[0]);
            }

            mDatabaseSource.close();
            mDatabaseSource = null;
        } catch (Exception aEx) {
        }
        return null;
    }
}
