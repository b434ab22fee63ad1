/*
 * Deletes one FavourateInfo from the database off the UI thread. The constructor flag decides
 * whether the history table or the favourites table is targeted. Only params[0] is read, and the
 * caller gets no result or callback.
 */
package com.drarinor.videodownloader.tasks;

import android.os.AsyncTask;

import com.drarinor.videodownloader.db.CommentsDataSource;
import com.drarinor.videodownloader.entity.FavourateInfo;

public class FavRemoveTask extends AsyncTask<FavourateInfo, Void, Void> {

    private CommentsDataSource mDatabaseSource;
    private boolean mIsHistory;

    public FavRemoveTask(CommentsDataSource inDatabaseSource, boolean isHistory) {
        mDatabaseSource = inDatabaseSource;
        mIsHistory = isHistory;
    }

    @Override
    protected Void doInBackground(FavourateInfo... params) {
        try {

            FavourateInfo curItem = params[0];

            // The item is read before the data source is opened; an exception at any step is
            // caught, and the task ends without reporting it.
            mDatabaseSource.open();

            if (mIsHistory) {
                mDatabaseSource.deleteHistory(curItem);
            } else {
                mDatabaseSource.deleteFav(curItem);

            }
            mDatabaseSource.close();
            mDatabaseSource = null;
        } catch (Exception aEx) {
        }
        return null;
    }
}
