/*
 * Callbacks to start a download with folder, name, URL and thread count, or to play a file.
 */
package com.drarinor.downloaderlib.utils;

import android.app.Activity;

public interface IDownloadDialogEventListner {
	void startDownloadInitializer(String location, String fileName, String url, int inNoOfThreads);
	void playVideo(Activity activity,String inFileUrl);
}
