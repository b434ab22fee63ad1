/*
 * Probes a URL once for its content length and type, then picks how to download it. An HTML type
 * goes back to the HTML listener. A length over 10 bytes is tested with a Range request: a 206
 * reply splits the file into 512 KB blocks for a multi-thread DownloadItem, and any other reply
 * leads to a single-thread item. Each item is given to the IDownloadFile listener's
 * startDownloadService, stored in the database, and announced to the HTML listener, if one is set.
 * setDownloadListner must be called before start; otherwise these paths throw and are reported as
 * errors.
 */
package com.drarinor.downloaderlib.threads;

import com.drarinor.downloaderlib.entity.DownloadInfo;
import com.drarinor.downloaderlib.entity.DownloadItem;
import com.drarinor.downloaderlib.utils.HtmlLinkListner;
import com.drarinor.downloaderlib.utils.Utility;
import com.drarinor.downloaderlib.utils.VolleyUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

public class DownloadInitializerThread extends Thread
{
    private String mUrl;
    private String mFileName;
    private String mLocation;
    /**
     * Used only when blocks are split; the single-thread path always builds its item with 1
     * thread.
     */
    private final int mNoOfThreads;
    private HtmlLinkListner mHtmlDownloadListner;
    private IDownloadFile mDownloadListner;

    public DownloadInitializerThread(String inLocation, String inFileName, String inUrl, HtmlLinkListner inHtmlLinkListner, int inNoOfThreads)
    {
        mLocation = inLocation;
        mFileName = inFileName;
        mUrl = inUrl;
        mHtmlDownloadListner = inHtmlLinkListner;
        mNoOfThreads = inNoOfThreads;
    }

    /**
     * @param inDownloadListner to be set
     */
    public void setDownloadListner(IDownloadFile inDownloadListner)
    {
        mDownloadListner = inDownloadListner;
    }

    @Override
    public void run()
    {
        try
        {
            URL url = new URL(mUrl);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            conn.setConnectTimeout(VolleyUtils.CONN_TIMEOUT);
            conn.setReadTimeout(VolleyUtils.CONN_TIMEOUT);
            // Only headers are read; the connection is closed before any body is fetched.
            long length = Utility.getLong(conn.getHeaderField("content-length"));
            String contentType = conn.getContentType();
            conn.disconnect();

            // An HTML type with no HTML listener leaves this branch without downloading, and only
            // the listeners are cleared.
            if (contentType != null && contentType.contains("text/html"))
            {
                if (mHtmlDownloadListner != null)
                {
                    mHtmlDownloadListner.onHtmlLink(mUrl);
                    mHtmlDownloadListner = null;

                    mDownloadListner = null;
                    return;
                }
            }
            else if (length <= 10)
            {
                // Lengths from 1 to 10 skip the range probe and always use one thread.
                if (length > 0)
                {
                    downloadFileInSingleThread(length, contentType);
                }
                else
                {
                    if (contentType != null && !contentType.isEmpty())
                    {
                        // -1 means no length header; with a known content type the file is still
                        // fetched in one thread, and no error is reported.
                        if (length == -1)
                        {
                            downloadFileInSingleThread(length, contentType);
                            return;
                        }

                    }
                    // Reached for a length of 0, for a negative length other than -1, or for -1
                    // with no content type; all of these report an error.
                    if (mHtmlDownloadListner != null)
                    {
                        mHtmlDownloadListner.onDownloadError(mUrl);
                    }
                    mHtmlDownloadListner = null;
                    mDownloadListner = null;
                    return;
                }
            }
            else
            {
                conn = (HttpURLConnection) url
                        .openConnection();

                // Asks for the tail of the file: for a length of 1,000,000 the header is
                // "bytes=999990-1000000". Only a 206 reply is taken as range support.
                conn.setRequestProperty("Range", "bytes=" + (length - 10) + "-" + length);
                int responseCode = conn.getResponseCode();
                conn.disconnect();
                if (responseCode != HttpURLConnection.HTTP_PARTIAL)
                {
                    // Any other code, such as 200 from a server that ignores Range, downloads the
                    // whole file on one thread.
                    downloadFileInSingleThread(length, contentType);
                }
                else
                {
                    LinkedList<DownloadInfo> downloadQueue = new LinkedList<>();

                    long noOfBlocks = VolleyUtils.getBlockCount(length);

                    // Only this path replaces mLocation through Utility.getContentType; the
                    // single-thread path uses the location as given.
                    mLocation = Utility.getContentType(contentType, mLocation);
                    // The returned name, not the requested one, is the name the item and its
                    // threads write to.
                    mFileName = VolleyUtils.createNewRandomAcessFile(mLocation, mFileName, length, true, mUrl,contentType);


                    // Split the file into blocks of 512 KB
                    for (int i = 0; i < noOfBlocks; i++)
                    {
                        // Blocks are 524288 bytes and the last ends at length - 1; for 1,200,000
                        // bytes in 3 blocks: 0-524287, 524288-1048575, 1048576-1199999.
                        long start = i * (long) VolleyUtils.BLOCK_SIZE;
                        long end = i < noOfBlocks - 1 ?
                                start + VolleyUtils.BLOCK_SIZE - 1 : length - 1;
                        downloadQueue.add(new DownloadInfo(i, start, end));
                    }

                    DownloadItem downloadItem = new DownloadItem(downloadQueue, mUrl, mLocation, mFileName, mNoOfThreads, length,false,contentType);
                    downloadItem.setNoOfBytes(Utility.formatBytes(length));
                    // The service receives the item before it is stored; storing then gives it a
                    // row id if it has none.
                    mDownloadListner.startDownloadService(downloadItem);
                    VolleyUtils.storeObjectInDB(downloadItem);

                    if(mHtmlDownloadListner!=null)
                    {
                        mHtmlDownloadListner.onDownloadBgDownloadStarted();
                    }
                }
            }
            // Both listeners are dropped after a handled outcome, so this thread holds no
            // reference to them once run returns.
            mHtmlDownloadListner = null;
            mDownloadListner = null;
        }
        catch (IOException e)
        {
            // A malformed URL, connection failure or timeout lands here; the HTML listener is
            // told, but the listeners are not cleared on this path.
            e.printStackTrace();
            if(mHtmlDownloadListner!=null)
            {
                mHtmlDownloadListner.onDownloadError(mUrl);
            }
        }
        catch (Exception e)
        {
            if(mHtmlDownloadListner!=null)
            {
                mHtmlDownloadListner.onDownloadError(mUrl);
            }
            e.printStackTrace();
        }
    }

    /**
     * Builds an item with an empty block queue and one thread; a failure is reported to the HTML
     * listener, if any.
     */
    private void downloadFileInSingleThread(long inLength, String inContentType) {
        try {
            LinkedList<DownloadInfo> downloadQueue = new LinkedList<>();
            // inLength may be -1 here for an unknown size, and the file is created with a null
            // content type instead of the probed one.
            mFileName = VolleyUtils.createNewRandomAcessFile(mLocation, mFileName, inLength, true, mUrl, null);
            DownloadItem downloadItem = new DownloadItem(downloadQueue, mUrl, mLocation, mFileName, 1, inLength,true,inContentType);
            mDownloadListner.startDownloadService(downloadItem);
            VolleyUtils.storeObjectInDB(downloadItem);
            if (mHtmlDownloadListner != null) {
                mHtmlDownloadListner.onDownloadBgDownloadStarted();
            }
            // Only the download listener is cleared here; the HTML listener stays set unless the
            // caller clears it after return.
            mDownloadListner = null;
            return;
        }catch (Exception e){
            if (mHtmlDownloadListner != null) {
                mHtmlDownloadListner.onDownloadError(mUrl);
            }
        }
    }
}
