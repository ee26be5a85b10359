/*
 * Stand-in for the download manager of the notification/progress download library the app was built
 * with, which no package registry serves: downloads a file on its own thread into the folder
 * "downloads" of the app's external files folder (Context.getExternalFilesDir("downloads")), showing
 * the progress in the notification with the download's id. When done, the notification opens the
 * file (an apk: the installer); a stopped or failed download is deleted and its notification removed.
 */
package com.notification.progress.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {

	private static final Map<Integer, DownloadThread> downloads = new HashMap<Integer, DownloadThread>();

	/**
	 * iconId is the notification's small icon; 0 gives the app's icon.
	 */
	public static void startDownload(Context context, int id, int iconId, String title, String url) {
		DownloadThread thread = new DownloadThread(context.getApplicationContext(), id, iconId, title, url);
		synchronized (downloads) {
			downloads.put(id, thread);
		}
		thread.start();
	}

	public static void stopDownload(int id) {
		DownloadThread thread;
		synchronized (downloads) {
			thread = downloads.remove(id);
		}
		if (thread != null)
			thread.stopped = true;
	}

	static class DownloadThread extends Thread {
		private final Context context;
		private final int id;
		private final String url;
		private final Notification.Builder builder;
		volatile boolean stopped = false;

		DownloadThread(Context context, int id, int iconId, String title, String url) {
			this.context = context;
			this.id = id;
			this.url = url;
			builder = new Notification.Builder(context)
					.setSmallIcon(iconId != 0 ? iconId : context.getApplicationInfo().icon)
					.setContentTitle(title)
					.setOngoing(true);
		}

		@Override
		public void run() {
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			builder.setProgress(100, 0, true);
			manager.notify(id, builder.getNotification());
			String name = url.substring(url.lastIndexOf('/') + 1);
			if (name.indexOf('?') >= 0)
				name = name.substring(0, name.indexOf('?'));
			File file = new File(context.getExternalFilesDir("downloads"), name);
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				int length = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				long done = 0;
				int percent = 0;
				int count;
				try {
					while (!stopped && (count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
						done += count;
						if (length > 0 && done * 100 / length > percent) {
							percent = (int) (done * 100 / length);
							builder.setProgress(100, percent, false).setContentText(percent + "%");
							manager.notify(id, builder.getNotification());
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (stopped) {
					file.delete();
					manager.cancel(id);
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				builder.setProgress(0, 0, false).setContentText("100%").setOngoing(false)
						.setAutoCancel(true)
						.setContentIntent(PendingIntent.getActivity(context, id, intent, 0));
				manager.notify(id, builder.getNotification());
			} catch (IOException e) {
				file.delete();
				manager.cancel(id);
			}
			synchronized (downloads) {
				if (downloads.get(id) == this)
					downloads.remove(id);
			}
		}
	}
}
