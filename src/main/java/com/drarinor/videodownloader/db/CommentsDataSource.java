/*
 * Wraps the app's SQLite database, which holds three tables: plain stream entries, favourites and
 * watch history. Callers get an instance from getInstance and must call open before any read or
 * write, because every query uses the handle that open sets. For favourites and history, a write
 * inserts a row keyed by the item's own id. If a row with that id exists, or the insert fails,
 * only that row's time column is refreshed. Reads return those rows newest first as FavourateInfo
 * objects built by cursorToFav.
 */
package com.drarinor.videodownloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarinor.videodownloader.HDVideoPlayerApplication;
import com.drarinor.videodownloader.entity.FavourateInfo;
import com.drarinor.videodownloader.entity.StreamInfo;

import java.util.ArrayList;
import java.util.List;

public class CommentsDataSource {
    // Database fields
    private SQLiteDatabase database;
    /**
     * Creates the schema on first use and hands out the writable database in open.
     */
    private MySQLiteHelper dbHelper;
    /**
     * This column order fixes the indexes that cursorToComment reads: 0 is the id, 1 the name, 2
     * the URL.
     */
    private String[] allColumns = { MySQLiteHelper.COLUMN_ID,
            MySQLiteHelper.COLUMN_STREAM_NAME,
            MySQLiteHelper.COLUMN_STREAM_URL };
    /**
     * This column order fixes the indexes that cursorToFav reads: 0 id, 1 name, 2 time, 3
     * thumbnail URL, 4 URL, 5 subtitle path.
     */
    private String[] favAllColumInfo = { MySQLiteHelper.COLUMN_ID,
            MySQLiteHelper.FAV_NAME,
            MySQLiteHelper.FAV_TIME,
            MySQLiteHelper.FAV_THUMBURL,
            MySQLiteHelper.FAV_URL,
            MySQLiteHelper.FAV_SUBTITLE_PATH};

    private CommentsDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    /**
     * Builds a new instance on every call, bound to the application context, so each caller opens
     * and closes its own helper; if construction throws, null is returned.
     */
    public static CommentsDataSource getInstance()
    {
        CommentsDataSource mInstance = null;
        try
        {
            mInstance = new CommentsDataSource(HDVideoPlayerApplication.getContext());
        }
        catch(Exception ex)
        {}
        return mInstance;
    }

    public void open() throws SQLException {
        // Sets the handle that every other method uses; while it is still null those methods throw
        // NullPointerException.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * The id comes from the caller; insert returns the new row id, or -1 if the insert fails, for
     * example on a duplicate primary key.
     */
    public long createComment(StreamInfo comment) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_ID, comment.getId());
        values.put(MySQLiteHelper.COLUMN_STREAM_NAME, comment.getName());
        values.put(MySQLiteHelper.COLUMN_STREAM_URL, comment.getUrl());
        return database.insert(MySQLiteHelper.TABLE_COMMENTS, null,
                values);
    }

    /**
     * Returns the new row id only when a fresh row was inserted; -1 means an existing row, or one
     * the insert could not add, had just its favouratetime refreshed.
     */
    public long createHistory(FavourateInfo comment) {
        long updateId =-1;
        if (!isPresent(comment.getId(),MySQLiteHelper.TABLE_NAME_HISTORY)) {
            ContentValues values = new ContentValues();
            values.put(MySQLiteHelper.COLUMN_ID, comment.getId());
            values.put(MySQLiteHelper.FAV_NAME, comment.getName());
            values.put(MySQLiteHelper.FAV_THUMBURL, comment.getThumbUrl());
            values.put(MySQLiteHelper.FAV_URL, comment.getUrl());
            values.put(MySQLiteHelper.FAV_TIME, comment.getInsertedTime());
            values.put(MySQLiteHelper.FAV_SUBTITLE_PATH, comment.getSubTitlePath());
            updateId = database.insert(MySQLiteHelper.TABLE_NAME_HISTORY,
                    null,
                    values);
        }

        // Covers both the already-present case and a failed insert: the stored row's time is
        // overwritten with the item's inserted time, so it moves to the top of getAllHistoryData.
        if(updateId < 0)
        {
            updatehistory(comment);
        }

        return updateId;

    }

    /**
     * Same insert-or-refresh flow as createHistory, applied to the favourites table.
     */
    public long createFav(FavourateInfo comment) {
        long updateId = -1;
        if (!isPresent(comment.getId(),MySQLiteHelper.TABLE_NAME_FAVORATE)) {
            ContentValues values = new ContentValues();
            values.put(MySQLiteHelper.COLUMN_ID, comment.getId());
            values.put(MySQLiteHelper.FAV_NAME, comment.getName());
            values.put(MySQLiteHelper.FAV_THUMBURL, comment.getThumbUrl());
            values.put(MySQLiteHelper.FAV_URL, comment.getUrl());
            values.put(MySQLiteHelper.FAV_TIME, comment.getInsertedTime());
            values.put(MySQLiteHelper.FAV_SUBTITLE_PATH, comment.getSubTitlePath());

            updateId = database.insert(MySQLiteHelper.TABLE_NAME_FAVORATE,
                    null,
                    values)
            ;
        }

        if(updateId < 0)
        {
            updateFav(comment);
        }
        return updateId;

    }

    /**
     * inTablename is concatenated into the SQL, so it must be one of the MySQLiteHelper table
     * names. A query error is printed and reported as false, which leads createHistory and
     * createFav to attempt an insert.
     */
    public boolean isPresent(long id , String inTablename) {
        String MY_QUERY = "select 1 from " + inTablename + " where _id=?";
        boolean isAlreadyThere = false;
        try {
            Cursor cursor = database.rawQuery(MY_QUERY, new String[] { Long.toString(id) });
            isAlreadyThere = (cursor.getCount() > 0)?true:false;
            cursor.close();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return isAlreadyThere;
    }

    /**
     * Changes only the time column; the name, URLs and subtitle path keep the values they were
     * first inserted with. A digit-only id used with LIKE contains no wildcards, so it matches the
     * same row as equality would.
     */
    private int updatehistory(FavourateInfo fav) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.FAV_TIME, fav.getInsertedTime());
        String[] selectionArgs = { String.valueOf(fav.getId()) };
        return database.update(MySQLiteHelper.TABLE_NAME_HISTORY, values, MySQLiteHelper.COLUMN_ID + " LIKE ?", selectionArgs);
    }

    private int updateFav(FavourateInfo fav) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.FAV_TIME, fav.getInsertedTime());
        String[] selectionArgs = { String.valueOf(fav.getId()) };

        return database.update(MySQLiteHelper.TABLE_NAME_FAVORATE, values, MySQLiteHelper.COLUMN_ID + " LIKE ?", selectionArgs);
    }

    /**
     * Removes every history row but keeps the table itself.
     */
    public void deleteAllHistory() {
        String query= "delete from "+MySQLiteHelper.TABLE_NAME_HISTORY;
        database.execSQL(query);
    }

    public void deleteHistory(FavourateInfo comment) {
        // The id is numeric, so concatenating it yields a where clause such as _id = 42.
        long id = comment.getId();
        database.delete(MySQLiteHelper.TABLE_NAME_HISTORY, MySQLiteHelper.COLUMN_ID
                + " = " + id, null);
    }

    public void deleteFav(FavourateInfo comment) {
        long id = comment.getId();
        database.delete(MySQLiteHelper.TABLE_NAME_FAVORATE, MySQLiteHelper.COLUMN_ID
                + " = " + id, null);
    }

    public void deleteComment(StreamInfo comment) {
        long id = comment.getId();
        database.delete(MySQLiteHelper.TABLE_COMMENTS, MySQLiteHelper.COLUMN_ID
                + " = " + id, null);
    }

    /**
     * Returns an empty list for an empty table and null if the query itself fails. A row that
     * cannot be turned into a FavourateInfo is skipped and reading continues.
     */
    public ArrayList<FavourateInfo> getAllFavData() {
        ArrayList<FavourateInfo> comments = null;
        try
        {
            comments = new ArrayList<FavourateInfo>();

            Cursor cursor = database.query(MySQLiteHelper.TABLE_NAME_FAVORATE,
                    favAllColumInfo, null, null, null, null, MySQLiteHelper.FAV_TIME + " DESC");

            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try
                {
                    FavourateInfo comment = cursorToFav(cursor);
                    comments.add(comment);
                }
                catch(Exception ex)
                {}
                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
        }
        catch(Exception ex)
        {
            comments = null;
        }

        return comments;
    }

    /**
     * Same read as getAllFavData, over the history table, also newest first by favouratetime.
     */
    public ArrayList<FavourateInfo> getAllHistoryData() {
        ArrayList<FavourateInfo> comments = null;
        try
        {
            comments = new ArrayList<FavourateInfo>();

            Cursor cursor = database.query(MySQLiteHelper.TABLE_NAME_HISTORY,
                    favAllColumInfo, null, null, null, null, MySQLiteHelper.FAV_TIME + " DESC");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try
                {
                    FavourateInfo comment = cursorToFav(cursor);
                    comments.add(comment);
                }
                catch (Exception ex)
                {}
                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
        }
        catch(Exception ex)
        {
            comments = null;
        }
        return comments;
    }

    private FavourateInfo cursorToFav(Cursor cursor) {
        // The constructor takes name, thumbnail, URL, time, subtitle, in an order that differs
        // from the column order; hence indexes 1, 3, 4, 2, 5.
        FavourateInfo comment = new FavourateInfo(cursor.getInt(0),cursor.getString(1),cursor.getString(3),cursor.getString(4),cursor.getLong(2),cursor.getString(5));
        return comment;
    }

    /**
     * Unlike the favourite readers, this lets query errors reach the caller, and with no order
     * clause the row order is not specified.
     */
    public List<StreamInfo> getAllComments() {
        List<StreamInfo> comments = new ArrayList<StreamInfo>();

        Cursor cursor = database.query(MySQLiteHelper.TABLE_COMMENTS,
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            StreamInfo comment = cursorToComment(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return comments;
    }

    private StreamInfo cursorToComment(Cursor cursor) {
        StreamInfo comment = new StreamInfo(cursor.getInt(0),cursor.getString(1),cursor.getString(2));
        return comment;
    }
}
