/*
 * Builds and posts the status-bar notifications for downloads. getNotificationBuilder prepares an
 * ongoing builder whose tap opens the downloads tab and whose pause button sends the item id to
 * DownloaderService. Callers then pass that same builder to notify again and again to update its
 * title, text and progress. notify and cancel pair each id with one shared tag on newer platforms,
 * while notifyFinished posts an auto-cancelling completion notice under the item's id. Every
 * method swallows its exceptions, so a failure gives a null builder or simply no notification.
 */
package com.drarinor.downloaderlib.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.drarinor.downloaderlib.DownloadApplication;
import com.drarinor.downloaderlib.MainDownloadTabbedActivity;
import com.drarinor.downloaderlib.entity.DownloadItem;
import com.drarinor.downloaderlib.services.DownloaderService;
import com.drarinor.videodownloader.R;

public class NotificationUtils {
	private static final String NOTIFICATION_TAG = "NewDownload";

	/**
	 * Returns null if any step throws, so callers must check before passing the builder to notify.
	 */
	public static NotificationCompat.Builder getNotificationBuilder(int iconResource, long inItemId){
		NotificationCompat.Builder builder = null;
		try {

			Context context = DownloadApplication.getContext();
			Resources res =context.getResources();

			Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
			notificationIntent.setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
			);
			// The explicit package and class name make this ACTION_VIEW intent resolve only to the
			// downloads activity.
			notificationIntent.setClassName(MainDownloadTabbedActivity.NOTIFICATION_PACKAGE_NAME,
					MainDownloadTabbedActivity.NOTIFICATION_CLASSNAME);
			// Asks the opened activity to show the DOWNLOAD_FRAGMENT tab.
			notificationIntent.putExtra(MainDownloadTabbedActivity.INT_EXTRA_CUR_TAB, MainDownloadTabbedActivity.DOWNLOAD_FRAGMENT);

			builder = new NotificationCompat.Builder(context);
			builder.setSmallIcon(android.R.drawable.stat_sys_download);
			Bitmap largeIcon = BitmapFactory.decodeResource(res, iconResource);
			builder.setLargeIcon(largeIcon);
			builder.setNumber(0);
			// With request code 0 and FLAG_UPDATE_CURRENT, every download's content intent, and
			// the one in notifyFinished, is the same PendingIntent, updated by the latest call.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

			// Pause button, handled by the downloader service

			Intent pauseIntent = new Intent();
			pauseIntent.setClass(context, DownloaderService.class);
			// The service reads this item id and button code ACTION_PAUSE_DOWNLOAD to tell which
			// download the pause press belongs to.
			pauseIntent.putExtra("download_item_id", inItemId);
			pauseIntent.putExtra("ACTION_NOTIFICATION_BTN", DownloaderService.ACTION_PAUSE_DOWNLOAD);

			// Extras do not make PendingIntents distinct, so the item id is the request code: each
			// download keeps its own pause button.
			builder.addAction(android.R.drawable.ic_media_pause, res.getString(R.string.action_pause)
					, PendingIntent.getService(context, (int) inItemId,
					pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));

			// Ongoing keeps the notification from being swiped away while the download is in
			// progress.
			builder.setOngoing(true);
			builder.setAutoCancel(true);
		}catch(Exception e){
			builder = null;
		}
		return builder;
	}

	/**
	 * Shows the notification, or updates a previously shown notification of
	 * this type, with the given parameters.
	 *
	 * @see #cancel(int)
	 */
	public static void notify(String title, String text, String ticker, int inProgress,
			 int inNotificationId, NotificationCompat.Builder inNotificationBuilder) {

		try{
			final Context context = DownloadApplication.getContext();

			// The progress maximum is fixed at 100, so inProgress is a percentage: 42 fills the
			// bar 42 percent.
			inNotificationBuilder.setContentTitle(title).setTicker(ticker).setContentText(text).setProgress(100,inProgress,false);

			final Notification notification = inNotificationBuilder.build();
			// Reusing the id of an earlier call replaces that notification in place instead of
			// adding another.
			notify(context, notification, inNotificationId);
		}catch(Exception e){

		}
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private static void notify(final Context context, final Notification notification, int inNotificationId) {
		try {
			final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The tagged overload exists from ECLAIR on; a notification posted with a tag can only
			// be cancelled with the same tag, which cancel uses.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				nm.notify(NOTIFICATION_TAG, inNotificationId, notification);
			} else {
				nm.notify(inNotificationId, notification);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Cancels any notifications of this type previously shown using
	 * {@link #notify(String, String, String, int, int, NotificationCompat.Builder)}.
	 */

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static void cancel(int inNotificationId) {
		try {
			final NotificationManager nm = (NotificationManager) DownloadApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				// The tag must match the one notify used, or this id would not match the shown
				// notification.
				nm.cancel(NOTIFICATION_TAG, inNotificationId);
			} else {
				nm.cancel(inNotificationId);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * A null item is ignored. The notice reuses the item id, so it replaces a progress
	 * notification posted under the same id and tag.
	 */
	public static void notifyFinished(DownloadItem downloadItem){
		if(downloadItem != null){
			try{
				Context context = DownloadApplication.getContext();
				Intent showFileIntent = new Intent(Intent.ACTION_VIEW);
				showFileIntent.setClassName(MainDownloadTabbedActivity.NOTIFICATION_PACKAGE_NAME,
						MainDownloadTabbedActivity.NOTIFICATION_CLASSNAME);
				showFileIntent.putExtra(MainDownloadTabbedActivity.INT_EXTRA_CUR_TAB, MainDownloadTabbedActivity.DOWNLOAD_FRAGMENT);
				Resources res =context.getResources();
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				builder.setContentTitle(downloadItem.getmFileName());
				builder.setContentText("Finished Download.");
				builder.setContentIntent(PendingIntent.getActivity(context,0,showFileIntent,PendingIntent.FLAG_UPDATE_CURRENT));
				Bitmap largeIcon = BitmapFactory.decodeResource(res, downloadItem.getmIconFileResource());
				builder.setLargeIcon(largeIcon);
				builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
				builder.setAutoCancel(true);

				// The long id is cast to int, which keeps only its low 32 bits: 4294967297L
				// becomes 1.
				notify(context,builder.build(),(int)downloadItem.getmId());
			}catch(Exception e){
			}

		}
	}
}
