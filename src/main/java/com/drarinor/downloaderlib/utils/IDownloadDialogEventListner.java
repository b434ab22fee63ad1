package com.drarinor.downloaderlib.utils;

import android.app.Activity;

/**
 * Passed to DialogUtils.showDownloadDialog; declares download and video playback callbacks.
 */
public interface IDownloadDialogEventListner {
	void startDownloadInitializer(String inLocaltion, String inFileUrl, String inFileName, int inParts);
	void playVideo(Activity activity,String inFileUrl);
}
