package com.drarinor.downloaderlib.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.drarinor.downloaderlib.entity.DownloadItem;

import java.io.File;
import java.util.ArrayList;

public class SQLliteUtils
{
    /**
     * Inserts the item when its id is -1 and stores the new row id on it; otherwise it rewrites
     * its existing row. Null items, items without a queue and deleted items are skipped.
     */
    public static void insertObjectToDB(DownloadItem inObject, SQLiteDatabase inWriteableDB)
    {
        if( inObject == null
            || inObject.getmDownloadQueue() == null
            || inObject.ismDeleted()) {
                return;
        }
        String objectJsonStr;
        long objectPrimaryKey;

        // The JSON and id are read under the queue's lock, the same lock used when blocks are
        // re-queued, so the snapshot is never taken mid-change.
        synchronized (inObject.getmDownloadQueue())
        {
            objectJsonStr = new Gson().toJson(inObject);
            objectPrimaryKey = inObject.getmId();
        }

        if(objectJsonStr == null)
        {
            return;
        }

        if(objectPrimaryKey == -1)
        {
            // insert returns -1 on failure, so the id stays -1 and the next call tries an insert
            // again.
            inObject.setmId(insertDataToDB(objectJsonStr,inWriteableDB));
        }
        else
        {
            updateDBData(objectPrimaryKey, objectJsonStr, inWriteableDB);
        }
    }

    /**
     * Will insert the data to database
     * @param inObjectJson string form of the object
     * @return long row id of the inserted data 
     */
    private static long insertDataToDB(String inObjectJson, SQLiteDatabase inWriteableDB)
    {

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(VideoDownloadContract.VideoEntry.COLUMN_NAME_DOWN_JSON, inObjectJson);
        // Insert the new row, returning the primary key value of the new row
        return inWriteableDB.insert(VideoDownloadContract.VideoEntry.TABLE_NAME, null, values);

    }

    /**
     * @param inPrimaryKey primary key of the data to be stored
     * @param inObjectJson object String
     * @return number of rows modified
     */
    private static long updateDBData(long inPrimaryKey, String inObjectJson
        , SQLiteDatabase inWritableDb)
    {
        // New value for one column
        ContentValues values = new ContentValues();
        values.put(VideoDownloadContract.VideoEntry.COLUMN_NAME_DOWN_JSON, inObjectJson);

        // Which row to update, based on the ID
        String selection = VideoDownloadContract.VideoEntry._ID + " LIKE ?";
        // The id is a bound argument with no wildcard, so LIKE matches only the row whose id text
        // equals it.
        String[] selectionArgs = { String.valueOf(inPrimaryKey) };

        return inWritableDb.update(
                VideoDownloadContract.VideoEntry.TABLE_NAME,
                values,
                selection,
                selectionArgs);
    }

    /**
     * Returns every non-deleted item whose file still exists, newest row first (highest _ID). An
     * empty table gives an empty list.
     */
    public static ArrayList<DownloadItem> getAllEntries(SQLiteDatabase inReadableDB)
    {
        ArrayList<DownloadItem> downloadList = new ArrayList<>();
        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                VideoDownloadContract.VideoEntry._ID,
                VideoDownloadContract.VideoEntry.COLUMN_NAME_DOWN_JSON};

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                VideoDownloadContract.VideoEntry._ID + " DESC";

        Cursor cursor = inReadableDB.query(
                VideoDownloadContract.VideoEntry.TABLE_NAME,  // The table to query
                projection,                               // The columns to return
                null,                                // The columns for the WHERE clause
                null,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                sortOrder                                 // The sort order
        );

        if(cursor.moveToFirst())
        {
            long itemId;
            String itemPersistString;
            Gson gson = new Gson();
            do
            {
                itemId = cursor.getLong(cursor.getColumnIndexOrThrow(VideoDownloadContract.VideoEntry._ID));
                itemPersistString = cursor.getString(cursor.getColumnIndex(VideoDownloadContract
                        .VideoEntry
                        .COLUMN_NAME_DOWN_JSON));
                DownloadItem downloadItem = gson.fromJson(itemPersistString,DownloadItem.class);
                // Half-finished state is normalised before the item is filtered or returned.
                downloadItem.handleHalfDownloaded();
                // The row id overrides any id carried in the JSON.
                downloadItem.setmId(itemId);
                if(!downloadItem.ismDeleted() && isFileExists(downloadItem))
                {
                    downloadList.add(downloadItem);
            }
            }while(cursor.moveToNext());
        }
        cursor.close();
        return downloadList;
    }

    /**
     * Any exception while checking counts as existing, so the row is kept rather than dropped.
     */
    private static boolean isFileExists(DownloadItem downloadItem)
    {
        try {
            return new File(downloadItem.getmLocation()+"/"+downloadItem.getmFileName()).exists();
        }catch(Exception e){}

        return true;
    }

    /**
     * Returns the number of rows deleted, 0 when no row has that id.
     */
    public static int deleteDataFromDB(long inPrimaryKey, SQLiteDatabase inWriteableDB)
    {
        // Define 'where' part of query.
        String selection = VideoDownloadContract.VideoEntry._ID + " LIKE ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = { String.valueOf(inPrimaryKey) };
        // Issue SQL statement.
        return inWriteableDB.delete(VideoDownloadContract.VideoEntry.TABLE_NAME, selection, selectionArgs);
    }

}
