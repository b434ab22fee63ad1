/*
 * Loads every favourite record on a background thread and hands the list to an IFavourateDBListner
 * on the UI thread. doInBackground opens the data source, calls getAllFavData and closes it;
 * onPostExecute then passes whatever came back to the listener.
 */
package com.drarinor.videodownloader.tasks;

import android.os.AsyncTask;

import com.drarinor.videodownloader.db.CommentsDataSource;
import com.drarinor.videodownloader.entity.FavourateInfo;
import com.drarinor.videodownloader.interfaces.IFavourateDBListner;

import java.util.ArrayList;

public class GetAllFavourateInfoTask extends AsyncTask<Void, Void, ArrayList<FavourateInfo>> {

    private IFavourateDBListner mFavBDListner;
    private CommentsDataSource mDataBaseHelper;

    public GetAllFavourateInfoTask(IFavourateDBListner inFavDbListner, CommentsDataSource inDataBaseHelper) {
        this.mFavBDListner = inFavDbListner;
        this.mDataBaseHelper = inDataBaseHelper;
    }

    @Override
    protected ArrayList<FavourateInfo> doInBackground(Void... params) {
        // Starts as null, so if open or the query throws, the listener receives null rather than a
        // list and must handle that case.
        ArrayList<FavourateInfo> favList = null;
        try {

            mDataBaseHelper.open();
            favList = mDataBaseHelper.getAllFavData();
            mDataBaseHelper.close();

        } catch (Exception aEx) {
        }
        return favList;
    }

    @Override
    protected void onPostExecute(ArrayList<FavourateInfo> result) {
        super.onPostExecute(result);
        // With a null listener the query still runs, but its result is dropped.
        if (mFavBDListner != null) {
            mFavBDListner.onFavDataObtained(result);
        }
    }
}
