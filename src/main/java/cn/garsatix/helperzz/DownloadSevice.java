/*
 * Downloads one sound file per start request. It first checks that some network is connected, then
 * places the target file in SoundService's save folder under the "filename" extra. The "url" extra
 * gets a scheme if it lacks one and is handed to a new DownloadTask. onCreate makes sure the
 * shared save path exists before any start command reads it, and the service refuses binding by
 * returning null.
 */
package cn.garsatix.helperzz;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

@TargetApi(3)
public class DownloadSevice extends Service {
	public static int STATE_IDLE = 0;
	public static int STATE_ACTIVE = 1;
	String fileName = "";
	DownloadTask task;
	File outputFile;
	private File dir;
	boolean downloading = false;

	/**
	 * Returns true as soon as any network listed by the connectivity manager is CONNECTED. A
	 * missing manager or a null list counts as offline.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}

		NetworkInfo[] info = cm.getAllNetworkInfo();
		if (info == null) {
			return false;
		}

		for (int i = 0; i < info.length; i++) {
			if (info[i].getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		System.out.println("download sevice oncreate");
		// Initializes only while the path is still null, so a path already set by the activity is
		// kept.
		if (SoundService.savePath == null) {
			SoundService.initSavePath(this, "/sleepsounds");
		}
		super.onCreate();
	}

	private URL url;

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or no connected network skips the request entirely, and nothing is
		// reported back.
		if (intent != null && isNetworkConnected(getApplicationContext())) {
			task = new DownloadTask(this);
			dir = new File(SoundService.savePath);
			fileName = intent.getStringExtra("filename");
			outputFile = new File(dir, fileName);
			String linkpath = intent.getStringExtra("url");
			System.out.println(linkpath);
			if (linkpath.length() != 0) {
				if (linkpath.indexOf(':') == -1) {
					linkpath = "http://" + linkpath;
				}
				try {
					url = new URL(linkpath);
					task.execute(url);
				} catch (MalformedURLException e) {
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
