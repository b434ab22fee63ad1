package com.drarinor.downloaderlib.entity;

import android.text.format.DateUtils;

import com.drarinor.downloaderlib.sqlite.DownloadDBHelper;
import com.drarinor.downloaderlib.sqlite.SQLliteUtils;
import com.drarinor.downloaderlib.threads.DownloadFileAtOnceRunnable;
import com.drarinor.downloaderlib.threads.DownloadRunnable;
import com.drarinor.downloaderlib.threads.IDownloadProgressListner;
import com.drarinor.downloaderlib.utils.Utility;
import com.drarinor.downloaderlib.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One download: its file, its queue of blocks, its state and the texts the list shows. It is
 * stored as JSON, so threads and listeners are transient.
 * Locks, always taken in this order: the item (threads list, start, pause, delete, the last
 * thread's end), then VolleyUtils.storeObjectInDB, then the queue (blocks and progress).
 */
public class DownloadItem
{
    private static final String STATUS_DOWNLOADING = "Downloading";
    private static final String STATUS_WAITING = "Waiting";
    private static final String STATUS_PAUSED = "Paused";
    private static final String STATUS_FINISHED = "Finished";
    private static final String STATUS_ERROR = "Error";
    private static final String STATUS_NETWORK_ERROR = "Network Error";

    private long mId = -1;
    private String mUrl;
    private String mLocation;
    private String mFileName;
    private String mContentType;
    private int mNoOfThreads;
    public long mFileSize;
    private boolean mIsDownloadAtOnce;
    private LinkedList<DownloadInfo> mDownloadQueue;
    // Blocks taken by threads and not yet written to the end
    private ArrayList<DownloadInfo> mDownloadingList = new ArrayList<>();
    private long mDownloadedSize;
    private int miProgress;
    private int mErrorCount1;

    private volatile boolean mIsFinished;
    private volatile boolean mIsStopped;
    private volatile boolean mError;
    private volatile boolean mDeleted;
    private volatile boolean mIsWaiting;

    private String mUISizeStr;
    private String mUIProgressStr;
    private String mStrStatus;
    private String mSizeInfoDisplay;
    private String mStrTimeLeft;

    private transient ArrayList<DownloadRunnable> mThreads = new ArrayList<>();
    private transient DownloadFileAtOnceRunnable mAtOnceThread;
    private transient CopyOnWriteArrayList<IDownloadProgressListner> mProgressListners = new CopyOnWriteArrayList<>();
    private transient long mLastUIUpdateTime;
    private transient long mStartTime;
    private transient long mStartSize;

    /**
     * @param isDownloadAtOnce true to fetch the whole file in one thread, ignoring the queue
     */
    public DownloadItem(LinkedList<DownloadInfo> inDownloadQueue, String inUrl, String inLocation, String inFileName,
                        int inNoOfThreads, long inFileSize, boolean isDownloadAtOnce, String inContentType)
    {
        mDownloadQueue = inDownloadQueue;
        mUrl = inUrl;
        mLocation = inLocation;
        mFileName = inFileName;
        mNoOfThreads = inNoOfThreads;
        mFileSize = inFileSize;
        mIsDownloadAtOnce = isDownloadAtOnce;
        mContentType = inContentType;
        updateUIInfo();
    }

    /**
     * Used by Gson when items are read back from the DB, so the transient fields are created.
     */
    private DownloadItem()
    {
    }

    public long getmId()
    {
        return mId;
    }

    public void setmId(long inId)
    {
        mId = inId;
    }

    public String getmUrl()
    {
        return mUrl;
    }

    public String getmLocation()
    {
        return mLocation;
    }

    public String getmFileName()
    {
        return mFileName;
    }

    public void setmNoOfThreads(int inNoOfThreads)
    {
        mNoOfThreads = inNoOfThreads;
    }

    public LinkedList<DownloadInfo> getmDownloadQueue()
    {
        return mDownloadQueue;
    }

    public void setNoOfBytes(String inSizeStr)
    {
        mUISizeStr = inSizeStr;
    }

    public String getmUISizeStr()
    {
        return mUISizeStr;
    }

    /**
     * "45%" (or the bytes so far when the size is unknown) until finished, then null.
     */
    public String getmUIProgressStr()
    {
        return mUIProgressStr;
    }

    public int getMiProgress()
    {
        return miProgress;
    }

    public String getmStrStatus()
    {
        return mStrStatus;
    }

    /**
     * "1.50 MB / 3.00 MB" while downloading, the size once finished.
     */
    public String getmSizeInfoDisplay()
    {
        return mSizeInfoDisplay;
    }

    public String getmStrTimeLeft()
    {
        return mStrTimeLeft;
    }

    public int getmIconFileResource()
    {
        return mContentType != null && mContentType.contains("video") ? android.R.drawable.ic_media_play
                : android.R.drawable.stat_sys_download_done;
    }

    public boolean ismIsFinished()
    {
        return mIsFinished;
    }

    public boolean isStopped()
    {
        return mIsStopped;
    }

    public boolean ismError()
    {
        return mError;
    }

    public boolean ismDeleted()
    {
        return mDeleted;
    }

    /**
     * Waiting to be started by the service.
     */
    public boolean isWaiting()
    {
        return mIsWaiting;
    }

    public void setWaiting()
    {
        mIsWaiting = true;
        mStrStatus = STATUS_WAITING;
    }

    public boolean isDownloading()
    {
        return !mIsFinished && !mIsStopped && !mError && !mDeleted && !mIsWaiting;
    }

    public void setErrorCount1()
    {
        mErrorCount1++;
    }

    public int getmErrorCount1()
    {
        return mErrorCount1;
    }

    public void setProgressListner(IDownloadProgressListner inListner)
    {
        mProgressListners.addIfAbsent(inListner);
    }

    public void removeProgressListner(IDownloadProgressListner inListner)
    {
        mProgressListners.remove(inListner);
    }

    private void notifyListners()
    {
        for (IDownloadProgressListner listner : mProgressListners)
        {
            listner.onDownloadProgress();
        }
    }

    /**
     * Starts (or resumes) the download: one DownloadFileAtOnceRunnable from byte 0, or up to
     * mNoOfThreads DownloadRunnables on the queued blocks. One thread is started even with an
     * empty queue, so it settles the outcome.
     */
    public synchronized void startDownload()
    {
        mIsStopped = false;
        mError = false;
        mIsWaiting = false;
        mErrorCount1 = 0;
        mStrStatus = STATUS_DOWNLOADING;
        ArrayList<Thread> newThreads = new ArrayList<>();
        if (mIsDownloadAtOnce)
        {
            if (mAtOnceThread != null)
            {
                mAtOnceThread.forceStop();
            }
            mAtOnceThread = new DownloadFileAtOnceRunnable(this);
            newThreads.add(mAtOnceThread);
        }
        else
        {
            int count = Math.max(1, Math.min(mNoOfThreads, mDownloadQueue.size()));
            for (int i = 0; i < count; i++)
            {
                DownloadRunnable thread = new DownloadRunnable(this);
                mThreads.add(thread);
                newThreads.add(thread);
            }
        }
        mStartTime = System.currentTimeMillis();
        mStartSize = mDownloadedSize;
        updateUIInfo();
        for (Thread thread : newThreads)
        {
            thread.start();
        }
        notifyListners();
    }

    public synchronized void setPauseDownloadFromUI()
    {
        forceStopThreads();
        notifyDownloadPaused();
        VolleyUtils.storeObjectInDB(this);
    }

    /**
     * Stops the threads and removes the item's row; the caller removes it from the list.
     */
    public synchronized void setDeleted()
    {
        mDeleted = true;
        forceStopThreads();
        if (mId != -1)
        {
            SQLliteUtils.deleteDataFromDB(mId, DownloadDBHelper.getInstance().getWritableDatabase());
        }
        notifyListners();
    }

    private void forceStopThreads()
    {
        for (DownloadRunnable thread : mThreads)
        {
            thread.forceStop();
        }
        if (mAtOnceThread != null)
        {
            mAtOnceThread.forceStop();
            mAtOnceThread = null;
        }
    }

    public synchronized int isThreadsRunning()
    {
        return mThreads.size();
    }

    public synchronized void removeThread(DownloadRunnable inThread)
    {
        mThreads.remove(inThread);
    }

    /**
     * Takes the next block off the queue and keeps it as downloading; null when none is left.
     */
    public DownloadInfo getNextDownloadInfo()
    {
        synchronized (mDownloadQueue)
        {
            DownloadInfo info = mDownloadQueue.pollFirst();
            if (info != null)
            {
                mDownloadingList.add(info);
            }
            return info;
        }
    }

    public void removeDownloading(DownloadInfo inInfo)
    {
        synchronized (mDownloadQueue)
        {
            mDownloadingList.remove(inInfo);
        }
    }

    public void notifyProgess(int inLength)
    {
        boolean isChanged;
        synchronized (mDownloadQueue)
        {
            mDownloadedSize += inLength;
            isChanged = isUIUpdateDue(mFileSize > 0 ? (int) (mDownloadedSize * 100 / mFileSize) : 0);
        }
        if (isChanged)
        {
            notifyListners();
        }
    }

    /**
     * Progress of a download of unknown length; inSize is a made-up fraction that only shows
     * that bytes arrive.
     */
    public void notifyUnknowProgess(int inLength, float inSize)
    {
        boolean isChanged;
        synchronized (mDownloadQueue)
        {
            mDownloadedSize += inLength;
            isChanged = isUIUpdateDue((int) (inSize * 100) % 100);
        }
        if (isChanged)
        {
            notifyListners();
        }
    }

    /**
     * Texts are refreshed and listeners told when the percent changes or a second has passed.
     */
    private boolean isUIUpdateDue(int inProgress)
    {
        long now = System.currentTimeMillis();
        if (inProgress != miProgress || now - mLastUIUpdateTime >= 1000)
        {
            miProgress = inProgress;
            mLastUIUpdateTime = now;
            updateUIInfo();
            return true;
        }
        return false;
    }

    public void subtractProgess(long inLength)
    {
        synchronized (mDownloadQueue)
        {
            mDownloadedSize -= inLength;
        }
    }

    public void resetDownloads()
    {
        synchronized (mDownloadQueue)
        {
            mDownloadedSize = 0;
            miProgress = 0;
        }
    }

    /**
     * The stream of a download of unknown length has ended: its size is what arrived.
     */
    public void notifyDownloadFinished()
    {
        mFileSize = mDownloadedSize;
        mUISizeStr = Utility.formatBytes(mFileSize);
    }

    public void setFinished(boolean isFinished)
    {
        mIsFinished = isFinished;
        if (isFinished)
        {
            mIsWaiting = false;
            miProgress = 100;
            mStrStatus = STATUS_FINISHED;
        }
        updateUIInfo();
        notifyListners();
    }

    public void notifyDownloadPaused()
    {
        mIsStopped = true;
        mIsWaiting = false;
        mStrStatus = STATUS_PAUSED;
        updateUIInfo();
        notifyListners();
    }

    public void onDownloadError()
    {
        onDownloadError(STATUS_ERROR);
    }

    public void onDownloadError(String inError)
    {
        mError = true;
        mIsWaiting = false;
        mStrStatus = inError;
        updateUIInfo();
        VolleyUtils.storeObjectInDB(this);
        notifyListners();
    }

    public void setNetworkError()
    {
        onDownloadError(STATUS_NETWORK_ERROR);
    }

    /**
     * For an item read back from the DB: blocks that were downloading go back to the queue
     * without their partial bytes, and an item that was running or waiting waits again.
     */
    public void handleHalfDownloaded()
    {
        for (DownloadInfo info : mDownloadingList)
        {
            mDownloadedSize -= info.mDownloadedSize;
            info.mDownloadedSize = 0;
            mDownloadQueue.addFirst(info);
        }
        mDownloadingList.clear();
        if (!mIsFinished && !mIsStopped && !mError)
        {
            setWaiting();
        }
        updateUIInfo();
    }

    private void updateUIInfo()
    {
        String size = mFileSize > 0 ? Utility.formatBytes(mFileSize) : null;
        if (mIsFinished)
        {
            mUIProgressStr = null;
            mStrTimeLeft = null;
            mSizeInfoDisplay = size;
        }
        else
        {
            String downloaded = Utility.formatBytes(mDownloadedSize);
            mUIProgressStr = size != null ? miProgress + "%" : downloaded;
            mSizeInfoDisplay = size != null ? downloaded + " / " + size : downloaded;
            mStrTimeLeft = getTimeLeft();
        }
    }

    /**
     * From the speed since the last start; null when not downloading or not yet known.
     */
    private String getTimeLeft()
    {
        long elapsed = System.currentTimeMillis() - mStartTime;
        long bytes = mDownloadedSize - mStartSize;
        if (!isDownloading() || mFileSize <= 0 || mStartTime == 0 || elapsed <= 0 || bytes <= 0)
        {
            return null;
        }
        return DateUtils.formatElapsedTime((mFileSize - mDownloadedSize) * elapsed / bytes / 1000) + " left";
    }
}
