/*
 * Runs one worker of a multi-block download. It takes blocks from the shared DownloadItem one at a
 * time and fetches each byte range into the file, until the queue is empty or the item is stopped,
 * has an error or is deleted. A failed block goes back to the front of the queue with its partial
 * progress removed, and once the error count passes 30 the item is marked failed. On exit, under
 * the item's lock, the last running worker records finished, network error or paused and saves the
 * item.
 */
package com.drarinor.downloaderlib.threads;

import com.drarinor.downloaderlib.entity.DownloadInfo;
import com.drarinor.downloaderlib.entity.DownloadItem;
import com.drarinor.downloaderlib.utils.Utility;
import com.drarinor.downloaderlib.utils.VolleyUtils;

public class DownloadRunnable extends Thread
{
    private DownloadItem mDownloadItem;
    /**
     * forceStop only sets this flag, so a block already in progress runs to its end first;
     * noForceStop clears the flag for a later run.
     */
    private boolean isForceStopped;

    public DownloadRunnable(DownloadItem inDownloadItem)
    {
        mDownloadItem = inDownloadItem;
    }

    public void forceStop()
    {
        isForceStopped = true;
    }

    public void run()
    {
        DownloadInfo item;
        while (!isForceStopped && !mDownloadItem.isStopped() && !mDownloadItem.ismError() && !mDownloadItem.ismDeleted()
                && (item = mDownloadItem.getNextDownloadInfo()) != null)
        {
            try
            {
                VolleyUtils.downloadNetworkData(mDownloadItem.getmUrl(), item.mStartByte, item.mEndByte,
                        mDownloadItem.getmLocation(), mDownloadItem.getmFileName(), mDownloadItem, item);
            }
            catch (Exception e)
            {
                handleError(item);
            }
        }
        // Under the item's lock, so two threads ending together cannot both miss being the last.
        synchronized (mDownloadItem)
        {
            handleIsFinished(true);
            removeCurThread(mDownloadItem);
        }
    }

    private void handleIsFinished(boolean isStoreInDB)
    {
        try
        {

            int runningThreads = mDownloadItem.isThreadsRunning();
            // This thread has not yet been removed, so a count of 1 means it is the last one; with
            // an empty queue, every block has been taken and the item is finished.
            if (runningThreads == 1 && mDownloadItem.getmDownloadQueue().size() == 0)
            {
                mDownloadItem.setFinished(true);
                if (isStoreInDB)
                {
                    VolleyUtils.storeObjectInDB(mDownloadItem);
                }
            }
            else if (runningThreads == 1)
            {
                // Blocks remain but no other worker is left: offline means a network error, and
                // otherwise a stop means paused. Any other case, such as an errored item, saves
                // nothing here.
                if (!Utility.isOnline())
                {
                    mDownloadItem.setNetworkError();
                    if (isStoreInDB)
                    {
                        VolleyUtils.storeObjectInDB(mDownloadItem);
                    }
                }
                else if (mDownloadItem.isStopped() || isForceStopped )
                {
                    mDownloadItem.notifyDownloadPaused();
                    if (isStoreInDB)
                    {
                        VolleyUtils.storeObjectInDB(mDownloadItem);
                    }
                }
            }
        }catch(Exception e){}
    }

    private void removeCurThread(DownloadItem inDownloadItem)
    {
        try {
            inDownloadItem.removeThread(this);
        }catch(Exception e){}
    }

    private void handleError(DownloadInfo item)
    {
        // The block is re-queued before it is removed from the in-progress set.
        int errorCount = addItem(item);
        mDownloadItem.removeDownloading(item);
        // Once the shared count returned by addItem exceeds 30, the whole item is marked failed,
        // and the loop condition stops every worker.
        if(errorCount>30)
        {
            mDownloadItem.onDownloadError();
        }
    }

    private int addItem(DownloadInfo item)
    {
        // This is the same lock that SQLliteUtils holds while serializing the item, so a JSON
        // snapshot never sees the re-queue and the progress change half done.
        synchronized (mDownloadItem.getmDownloadQueue())
        {
            mDownloadItem.getmDownloadQueue().addFirst(item);
            mDownloadItem.setErrorCount1();
            // The block restarts from mStartByte, so its partial bytes are removed from progress:
            // if 200,000 bytes of a block were counted, progress drops by 200,000 to avoid
            // counting them twice.
            if(item.mDownloadedSize>0) {
                mDownloadItem.subtractProgess(item.mDownloadedSize);
                item.mDownloadedSize = 0;
            }
        }
        return mDownloadItem.getmErrorCount1();
    }

    public void noForceStop()
    {
        isForceStopped = false;
    }
}
