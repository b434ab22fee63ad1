/*
 * Opens the app's SQLite database through one lazily created, shared helper. On first creation it
 * builds a single table whose rows pair an integer primary key with a download serialized as JSON
 * text. getInstance takes its Context from DownloadApplication, so that Context must be available
 * by the first call.
 */
package com.drarinor.downloaderlib.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarinor.downloaderlib.DownloadApplication;

public class DownloadDBHelper extends SQLiteOpenHelper
{

    private static final String TEXT_TYPE = " TEXT";

    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + VideoDownloadContract.VideoEntry.TABLE_NAME + " (" +
                    VideoDownloadContract.VideoEntry._ID + " INTEGER PRIMARY KEY," +
                    VideoDownloadContract.VideoEntry.COLUMN_NAME_DOWN_JSON + TEXT_TYPE + " )";

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "VideoDownloader.db";

    private static DownloadDBHelper smInstance;

    /**
     * Synchronized so two threads making the first call at the same time cannot each construct a
     * helper.
     */
    public static synchronized DownloadDBHelper getInstance()
    {
        if(smInstance == null)
        {
            smInstance = new DownloadDBHelper(DownloadApplication.getContext());
        }
        return smInstance;
    }

    private DownloadDBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {

        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

        // Not required as at version 1
    }

    /**
     * Runs onUpgrade, whose body is empty, so opening a file with a higher version than
     * DATABASE_VERSION does not raise SQLiteOpenHelper's default downgrade exception.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        onUpgrade(db, oldVersion, newVersion);
    }

}
