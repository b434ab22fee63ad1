/*
 * Callback that receives a prepared DownloadItem to start its download.
 */
package com.drarinor.downloaderlib.threads;

import com.drarinor.downloaderlib.entity.DownloadItem;

public interface IDownloadFile
{
    void startDownloadService(DownloadItem inDownloadItem);
}
