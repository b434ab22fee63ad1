package com.drarinor.downloaderlib.sqlite;

import android.provider.BaseColumns;

/**
 * Names shared by the helper and the query code; _ID and _COUNT come from BaseColumns.
 */
public class VideoDownloadContract
{
    // To prevent someone from accidentally instantiating the contract class,
    // give it an empty constructor.
    private VideoDownloadContract() {}

    /* Inner class that defines the table contents */
    public static class VideoEntry implements BaseColumns
    {
        public static final String TABLE_NAME = "videoentry";
        public static final String COLUMN_NAME_DOWN_JSON = "download_json";
    }

}
