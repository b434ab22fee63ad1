/*
 * Loads every history record on a background thread and hands the list to an IFavourateDBListner
 * on the UI thread. It follows the same open, query, close sequence as the favourites loader, but
 * calls getAllHistoryData, and it reports through the same onFavDataObtained callback.
 */
package com.drarinor.videodownloader.tasks;

import android.os.AsyncTask;

import com.drarinor.videodownloader.db.CommentsDataSource;
import com.drarinor.videodownloader.entity.FavourateInfo;
import com.drarinor.videodownloader.interfaces.IFavourateDBListner;

import java.util.ArrayList;

public class GetAllHistoryInfoTask extends AsyncTask<Void, Void, ArrayList<FavourateInfo>> {

    private IFavourateDBListner mFavBDListner;
    private CommentsDataSource mDataBaseHelper;

    public GetAllHistoryInfoTask(IFavourateDBListner inFavDbListner, CommentsDataSource inDataBaseHelper) {
        this.mFavBDListner = inFavDbListner;
        this.mDataBaseHelper = inDataBaseHelper;
    }

    @Override
    protected ArrayList<FavourateInfo> doInBackground(Void... params) {
        // Stays null if open or the query throws, so the listener can receive null instead of a
        // list.
        ArrayList<FavourateInfo> favList = null;
        try {

            mDataBaseHelper.open();
            favList = mDataBaseHelper.getAllHistoryData();
            mDataBaseHelper.close();

        } catch (Exception aEx) {
        }
        return favList;
    }

    @Override
    protected void onPostExecute(ArrayList<FavourateInfo> result) {
        super.onPostExecute(result);
        // With a null listener the query still runs, but its result is discarded.
        if (mFavBDListner != null) {
            mFavBDListner.onFavDataObtained(result);
        }
    }
}
