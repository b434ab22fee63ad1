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

/**
 * Probes the URL: HTML pages go to the HTML listener, tiny or unknown lengths to one thread, and
 * servers honouring Range get a block-split item.
 */
public class DownloadInitializerThread extends Thread
{
    private String mUrl;
    private String mFileName;
    private String mLocation;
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
            conn.setConnectTimeout(1000 * 60);
            conn.setReadTimeout(1000 * 60);
            long mLength = Utility.getLong(conn.getHeaderField("content-length"));
            String contentType = conn.getContentType();
            conn.disconnect();

            // Any type containing text/html is handed to the listener instead of downloaded; with
            // no listener nothing is done for it.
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
            else if (mLength <= 10)
            {
                if (mLength > 0)
                {
                    downloadFileInSingleThread(mLength, contentType);
                }
                else
                {
                    if (contentType != null && !contentType.isEmpty())
                    {
                        // -1 means no length header; with a known content type the file is still
                        // fetched in one thread, and no error is reported.
                        if (mLength == -1)
                        {
                            downloadFileInSingleThread(mLength, contentType);
                            return;
                        }

                    }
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

                // A 206 reply to this short range request shows the server serves ranges; any
                // other code falls back to one thread.
                conn.setRequestProperty("Range", "bytes=" + (mLength - 10) + "-" + mLength);
                int responseCode = conn.getResponseCode();
                conn.disconnect();
                if (responseCode != 206)
                {
                    downloadFileInSingleThread(mLength, contentType);
                }
                else
                {
                    LinkedList<DownloadInfo> mDownloadQueue = new LinkedList<>();

                    long mNoOfBlocks = VolleyUtils.getBlockCount(mLength);

                    mLocation = Utility.getContentType(contentType, mLocation);
                    // The file name may change to the one returned here.
                    mFileName = VolleyUtils.createNewRandomAcessFile(mLocation, mFileName, mLength, true, mUrl,contentType);


                    // Split the file into blocks of 512 KB
                    for (int i = 0; i < mNoOfBlocks; i++)
                    {
                        // Blocks are 524288 bytes and the last ends at mLength - 1; for 1,200,000
                        // bytes in 3 blocks: 0-524287, 524288-1048575, 1048576-1199999.
                        long start = i * 524288L;
                        long end = i < mNoOfBlocks - 1 ?
                                start + 524288L - 1 : mLength - 1;
                        mDownloadQueue.add(new DownloadInfo(i, start, end));
                    }

                    DownloadItem downloadItem = new DownloadItem(mDownloadQueue, mUrl, mLocation, mFileName, mNoOfThreads, mLength,false,contentType);
                    downloadItem.setNoOfBytes(Utility.formatBytes(mLength));
                    // The service starts before the item is stored, so its id is still -1 until
                    // storeObjectInDB inserts it.
                    mDownloadListner.startDownloadService(downloadItem);
                    VolleyUtils.storeObjectInDB(downloadItem);

                    if(mHtmlDownloadListner!=null)
                    {
                        mHtmlDownloadListner.onDownloadBgDownloadStarted();
                    }
                }
            }
            // Listeners are cleared so the finished thread keeps no references.
            mHtmlDownloadListner = null;
            mDownloadListner = null;
        }
        catch (IOException e)
        {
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
            LinkedList<DownloadInfo> mDownloadQueue = new LinkedList<>();
            mFileName = VolleyUtils.createNewRandomAcessFile(mLocation, mFileName, inLength, true, mUrl, null);
            DownloadItem downloadItem = new DownloadItem(mDownloadQueue, mUrl, mLocation, mFileName, 1, inLength,true,inContentType);
            mDownloadListner.startDownloadService(downloadItem);
            VolleyUtils.storeObjectInDB(downloadItem);
            if (mHtmlDownloadListner != null) {
                mHtmlDownloadListner.onDownloadBgDownloadStarted();
            }
            mDownloadListner = null;
            return;
        }catch (Exception e){
            if (mHtmlDownloadListner != null) {
                mHtmlDownloadListner.onDownloadError(mUrl);
            }
        }
    }
}
