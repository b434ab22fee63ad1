/*
 * Clears stored history in the background: it takes the shared CommentsDataSource instance, opens
 * it, calls deleteAllHistory and closes it. Any exception is caught, and the task returns no
 * result.
 */
package com.drarinor.videodownloader.tasks;

import android.os.AsyncTask;

import com.drarinor.videodownloader.db.CommentsDataSource;

public class ClearHistorytask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {

        try {

            CommentsDataSource coomDataSource = CommentsDataSource.getInstance();

            coomDataSource.open();
            coomDataSource.deleteAllHistory();
            coomDataSource.close();
        } catch (Exception aEx) {
        }
        return null;
    }
}
