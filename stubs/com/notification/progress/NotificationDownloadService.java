/*
 * Stand-in for the download service of the notification/progress download library the app was built
 * with, which no package registry serves: starts the download that its intent names (extras "id",
 * "iconId", "appName", "url") through DownloadManager.
 */
package com.notification.progress;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.notification.progress.download.DownloadManager;

public class NotificationDownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DownloadManager.startDownload(this, intent.getIntExtra("id", 0),
				intent.getIntExtra("iconId", 0), intent.getStringExtra("appName"),
				intent.getStringExtra("url"));
		return START_NOT_STICKY;
	}
}
