/*
 * Downloads a URL on one thread with a single request, writing from offset 0 of location/fileName
 * and reporting each chunk to the DownloadItem. Several things end the copy: forceStop, the item's
 * stopped or deleted state, or the end of the stream. A reply other than 200 or 206, or a failed
 * status request, reports an error on the item and returns. When a run ends with no error, stop or
 * force stop, the item is marked finished and stored in the database.
 */
package com.drarinor.downloaderlib.threads;

import com.drarinor.downloaderlib.entity.DownloadItem;
import com.drarinor.downloaderlib.utils.VolleyUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at once. It will download the file in single thread only..
 */
public class DownloadFileAtOnceRunnable extends Thread
{
    private final DownloadItem mDownloadItem;
    /**
     * Set by forceStop on another thread; it is checked before each write and again before the
     * item is marked finished.
     */
    private boolean isForceStopped;

    /**
     * Kept after the loop so the finish check can tell a stream that reached its end (-1) from a
     * loop ended by interrupt.
     */
    private int len;

    /**
     * @param inDownloadItem to be downloaded.
     */
    public DownloadFileAtOnceRunnable(DownloadItem inDownloadItem)
    {
        mDownloadItem = inDownloadItem;
        mDownloadItem.resetDownloads();
    }

    public void forceStop()
    {
        isForceStopped = true;
        // The interrupt also ends the loop through its Thread.interrupted() test, even when a read
        // was already under way when the flag was set.
        interrupt();
    }

    public void run()
    {
        RandomAccessFile file = null;
        BufferedInputStream inputStream = null;

        URL url = null;

        HttpURLConnection conn = null;

        try
        {
            url = new URL(mDownloadItem.getmUrl());
            conn = (HttpURLConnection) url
                    .openConnection();
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }

        try
        {
            if(conn.getResponseCode() != HttpURLConnection.HTTP_OK
                && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
            {
                mDownloadItem.onDownloadError();
                return;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            mDownloadItem.onDownloadError();
            return;
        }

        try
        {
            file = new RandomAccessFile( mDownloadItem.getmLocation()+"/"+mDownloadItem.getmFileName(), "rw");

            // Writing starts at offset 0, so an earlier partial copy is overwritten in place; "rw"
            // mode does not truncate the file.
            file.seek(0);
            inputStream = new BufferedInputStream(conn.getInputStream());
            byte[] b = new byte[512];
            float size = 0;
            do {
                 len = inputStream.read(b, 0, b.length);

                // After a stop, chunks are still read but dropped until the stream ends or the
                // thread is interrupted.
                if (len != -1 && !mDownloadItem.isStopped() && !isForceStopped) {
                    if (mDownloadItem.ismDeleted()) {
                        // A deleted item returns at once: finally still closes both handles, and
                        // the finished step below is skipped.
                        return;
                    }
                    file.write(b, 0, len);
                    if(mDownloadItem.mFileSize !=-1) {
                        mDownloadItem.notifyProgess(len);
                    }
                    else if(len>-1)
                    {
                        // With an unknown size, the pseudo-progress rises 0.0005 per chunk, so it
                        // reaches 1.0 after 2000 chunks of up to 512 bytes each.
                        size+=0.0005f;
                        mDownloadItem.notifyUnknowProgess(len,size);
                    }
                }
            } while (len != -1 && !Thread.interrupted());
            // With an unknown size, completion is reported here only when the stream reached its
            // end, not when the loop ended by interrupt.
            if(mDownloadItem.mFileSize==-1 && len==-1)
            {
                mDownloadItem.notifyDownloadFinished();
            }
            file.close();
            inputStream.close();

        }
        catch (Exception e)
        {
            // Any failure to open the file, read or write marks a network error instead of letting
            // the exception escape the thread.
            mDownloadItem.setNetworkError();
        }
        finally
        {
            // Also closed when the item was deleted or a read or write failed.
            try
            {
                if (file != null) file.close();
                if (inputStream != null) inputStream.close();
            }
            catch (IOException e) {}
        }

        if(!mDownloadItem.ismError() && !mDownloadItem.isStopped() && !isForceStopped) {
            mDownloadItem.setFinished(true);
            VolleyUtils.storeObjectInDB(mDownloadItem);
        }
    }
}
