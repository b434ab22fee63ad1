package com.drarinor.downloaderlib.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.drarinor.downloaderlib.DownloadApplication;
import com.drarinor.downloaderlib.entity.DownloadItem;
import com.drarinor.downloaderlib.sqlite.DownloadDBHelper;
import com.drarinor.downloaderlib.sqlite.SQLliteUtils;
import com.drarinor.downloaderlib.threads.IDownloadFile;
import com.drarinor.downloaderlib.threads.IDownloadProgressListner;
import com.drarinor.downloaderlib.utils.DownloadPrefrence;
import com.drarinor.downloaderlib.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds every download, newest first: the stored ones read at start and the new ones the
 * initializer hands over. It starts waiting items while fewer than the allowed number run, keeps
 * their notifications, and pauses an item from its notification's pause button.
 */
public class DownloaderService extends Service implements IDownloadFile
{
    public static final int ACTION_PAUSE_DOWNLOAD = 1112;

    private final MyBinder mBinder = new MyBinder(this);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashMap<DownloadItem, NotificationCompat.Builder> mNotificationBuilders = new HashMap<>();
    private ArrayList<DownloadItem> mAllDownloadingUrlInfo;

    @Override
    public void onCreate()
    {
        super.onCreate();
        DownloadApplication.setContextFromService(this);
        mAllDownloadingUrlInfo = SQLliteUtils.getAllEntries(DownloadDBHelper.getInstance().getReadableDatabase());
        boolean isAutoResume = DownloadPrefrence.isAutoResumeDownload();
        for (DownloadItem item : mAllDownloadingUrlInfo)
        {
            item.setProgressListner(new ItemProgressListner(item));
            // Items that were running or waiting when the app ended
            if (item.isWaiting())
            {
                if (isAutoResume)
                {
                    item.setmNoOfThreads(DownloadPrefrence.getThreadCount());
                }
                else
                {
                    item.notifyDownloadPaused();
                }
            }
        }
        startWaitingDownloads();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && intent.getIntExtra("ACTION_NOTIFICATION_BTN", -1) == ACTION_PAUSE_DOWNLOAD)
        {
            long itemId = intent.getLongExtra("download_item_id", -1);
            for (DownloadItem item : mAllDownloadingUrlInfo)
            {
                if (item.getmId() == itemId)
                {
                    item.setPauseDownloadFromUI();
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    public ArrayList<DownloadItem> getmAllDownloadingUrlInfo()
    {
        return mAllDownloadingUrlInfo;
    }

    /**
     * Deletes the item (threads, DB row) unless done already, and drops it from the list.
     */
    public void deleteDownloadItem(DownloadItem inItem)
    {
        if (!inItem.ismDeleted())
        {
            inItem.setDeleted();
        }
        mAllDownloadingUrlInfo.remove(inItem);
    }

    /**
     * Called from the initializer's thread; the list is changed on the main thread.
     */
    @Override
    public void startDownloadService(final DownloadItem inDownloadItem)
    {
        inDownloadItem.setWaiting();
        inDownloadItem.setProgressListner(new ItemProgressListner(inDownloadItem));
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mAllDownloadingUrlInfo.add(0, inDownloadItem);
                startWaitingDownloads();
            }
        });
    }

    /**
     * Starts waiting items, oldest first, while fewer than the allowed simultaneous downloads run.
     */
    private void startWaitingDownloads()
    {
        int running = 0;
        for (DownloadItem item : mAllDownloadingUrlInfo)
        {
            if (item.isDownloading())
            {
                running++;
            }
        }
        int maxDownloads = DownloadPrefrence.getMaxSimultaneousDownloads();
        for (int i = mAllDownloadingUrlInfo.size() - 1; i >= 0 && running < maxDownloads; i--)
        {
            DownloadItem item = mAllDownloadingUrlInfo.get(i);
            if (item.isWaiting())
            {
                item.startDownload();
                running++;
            }
        }
    }

    /**
     * Runs on the main thread after an item's progress or state changed.
     */
    private void onItemChanged(DownloadItem inItem)
    {
        int notificationId = (int) inItem.getmId();
        if (inItem.isDownloading())
        {
            // An item gets a notification once it is stored, so its id stays the same.
            if (DownloadPrefrence.isNotificationEnabled() && inItem.getmId() != -1)
            {
                NotificationCompat.Builder builder = mNotificationBuilders.get(inItem);
                if (builder == null)
                {
                    builder = NotificationUtils.getNotificationBuilder(inItem.getmIconFileResource(), inItem.getmId());
                    mNotificationBuilders.put(inItem, builder);
                }
                NotificationUtils.notify(inItem.getmFileName(), inItem.getmSizeInfoDisplay(), inItem.getmFileName(),
                        inItem.getMiProgress(), notificationId, builder);
            }
            return;
        }
        if (mNotificationBuilders.remove(inItem) != null)
        {
            NotificationUtils.cancel(notificationId);
        }
        if (inItem.ismIsFinished() && DownloadPrefrence.isNotificationEnabled())
        {
            NotificationUtils.notifyFinished(inItem);
        }
        startWaitingDownloads();
    }

    class ItemProgressListner implements IDownloadProgressListner, Runnable
    {
        private final DownloadItem mItem;

        ItemProgressListner(DownloadItem inItem)
        {
            mItem = inItem;
        }

        @Override
        public void onDownloadProgress()
        {
            mHandler.post(this);
        }

        @Override
        public void run()
        {
            onItemChanged(mItem);
        }
    }
}
