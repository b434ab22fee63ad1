/*
 * Callback with one no-argument method for download progress notifications.
 */
package com.drarinor.downloaderlib.threads;

public interface IDownloadProgressListner
{
    void onDownloadProgress();

}
