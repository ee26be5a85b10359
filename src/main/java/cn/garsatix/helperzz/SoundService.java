/*
 * Plays one looping sound in the foreground, runs a CountdownTask every minute and keeps an
 * ongoing notification of the minutes left. Play, stop and timer requests arrive as start intents,
 * and "service.freshNotify" broadcasts go to a NotifyReceiver. playState and fileName are static,
 * so a new instance in the same process sees their last values. "forest.ogg" always plays from the
 * APK assets, and every other name plays from savePath.
 */
package cn.garsatix.helperzz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.notification.progress.storage.StorageInfo;
import com.notification.progress.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;

public class SoundService extends Service {

	/**
	 * Reused for each sound; playFile sets it to null on a failed load, and the play action then
	 * builds a new one.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * -1 means a fresh player, 1 means playback was attempted, and 0 means stopPlayback ran. It
	 * becomes 1 before prepare, so a failed load still reads 1.
	 */
	static int playState = -1;
	static String fileName = "forest.ogg";
	Timer timer;
	final int period = 60000;
	NotificationManager notificationManager;
	private Notification notification;
	RemoteViews remoteViews;
	SharedPreferences preferences;
	MyApplication app;
	private BroadcastReceiver receiver;
	private String notificationText;
	public static boolean isRunning = false;
	/**
	 * Directory of downloaded sounds; a non-asset name plays from savePath + "/" + name.
	 */
	public static String savePath;

	/**
	 * Joins the paths as strings, so path must start with a separator: base /x and "/sleepsounds"
	 * give /x/sleepsounds. The path is returned even if mkdirs fails.
	 */
	private static String ensureDirectory(File baseDir, String path) {
		File dir = new File(baseDir.getAbsolutePath() + path);
		if (!dir.exists()) {
			boolean ret = dir.mkdirs();
			System.out.println(ret);
		}
		return dir.getAbsolutePath();
	}

	private void registerNotifyReceiver() {
		receiver = new NotifyReceiver(this);
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction("service.freshNotify");
		registerReceiver(receiver, itFilter);
	}

	/**
	 * Picks the base directory in this order: mounted external storage, then the first
	 * StorageUtils entry, then the app's files directory. defaultPath is appended and created.
	 */
	public static void initSavePath(Context context, String defaultPath) {
		if (StorageUtils.isExternalStorageMounted()) {
			savePath = ensureDirectory(Environment.getExternalStorageDirectory(), defaultPath);
		} else {
			List<StorageInfo> availableDirs = StorageUtils.getStorageList();
			File baseDir;
			if (availableDirs.size() > 0) {
				StorageInfo dir = availableDirs.get(0);
				baseDir = new File(dir.path);
			} else {
				baseDir = context.getFilesDir();
			}
			savePath = ensureDirectory(baseDir, defaultPath);
		}
		Log.d("SoundService", "getSavePath BaseFileDir" + savePath);
	}

	/**
	 * The order matters: the saved total is loaded before the first "minute.left" broadcast,
	 * savePath is set before a file may play, and the player exists before playAsset or playFile
	 * runs.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		preferences = getApplicationContext().getSharedPreferences("user_info",
				Context.MODE_PRIVATE);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		app = (MyApplication) getApplicationContext();
		// Defaults to 15 when nothing is saved; minutes left restarts at the full total, so a
		// saved 30 gives 30 left.
		app.setMinuteTotal(preferences.getInt("minuteTotal", 15));
		app.setMinuteLeft(app.getMinuteTotal());
		sendBroadcast(new Intent("minute.left").putExtra("minuteLeft",
				app.getMinuteLeft()));
		isRunning = true;

		if (savePath == null) {
			initSavePath(this, "/sleepsounds");
		}
		timer = new Timer();
		timer.schedule(new CountdownTask(this), 0, period);
		preferences.edit().putInt("minuteTotal", app.getMinuteTotal()).commit();
		
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			playState = -1;
		}
		// fileName may still hold a sound from an earlier instance, so that sound resumes.
		if (fileName.equals("forest.ogg")) {
			playAsset(fileName);
		} else {
			Log.d("SoundService", "BaseFileDir1" + savePath);
			playFile(savePath + "/" + fileName);
		}

		showNotification();
		registerNotifyReceiver();
	}

	/**
	 * Acts only while playState is 1; reset returns the player to idle so a new data source can be
	 * set.
	 */
	final void stopPlayback() {
		if (mediaPlayer != null && playState == 1) {
			mediaPlayer.stop();
			playState = 0;
			mediaPlayer.reset();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("SoundService", "onDestroyonDestroyonDestroy");
		isRunning = false;
		this.unregisterReceiver(receiver);
		timer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Skipped entirely while playState is 1, so callers must stop playback first. The descriptor's
	 * offset and length select the asset inside the APK, and a load failure releases the player.
	 */
	private void playAsset(String fileName) {

		if (playState != 1) {
			mediaPlayer.reset();

			try {

				SoundService.fileName = fileName;
				playState = 1;
				AssetFileDescriptor descriptor = getAssets()
						.openFd(fileName);
				mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
						descriptor.getStartOffset(), descriptor.getLength());
				descriptor.close();
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IOException e) {
				Log.e("ZC", "Couldn't load music file " + e.getMessage());
				mediaPlayer.release();
			} catch (IllegalStateException e) {
				Log.e("ZC", " IllegalStateException " + e.getMessage());
				mediaPlayer.release();
			}

		}

	}

	/**
	 * The text is notification_text with X replaced by minutes left plus the suffix picked by
	 * "autoShutdown", so 15 left puts 15 in place of X. Devices before Honeycomb get the old
	 * constructor.
	 */
	private void showNotification() {
		notificationText = getString(R.string.notification_text).replace("X",
				"" + app.getMinuteLeft());

		if (preferences.getBoolean("autoShutdown", false)) {
			notificationText = notificationText
					+ getString(R.string.notification_auto_shutdown);
		} else {
			notificationText = notificationText
					+ getString(R.string.notification_no_auto_shutdown);
		}

		remoteViews = new RemoteViews(this.getPackageName(),
				R.layout.status_bar_layout);
		remoteViews.setTextViewText(R.id.textview_status_bar, notificationText);
		notificationManager.cancel(1);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			notification = new Notification(R.drawable.icon,
					notificationText, System.currentTimeMillis());
			notification.contentView = remoteViews;
			
		} else {
			notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.icon)
					.setContent(remoteViews).getNotification();
		}
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setAction("android.intent.action.MAIN");
		notificationIntent.addCategory("android.intent.category.LAUNCHER");

		notification.contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The flags are assigned rather than ORed, so these two replace any others; together they
		// keep the notification through clear-all.
		notification.flags = Notification.FLAG_NO_CLEAR
				| Notification.FLAG_ONGOING_EVENT;

		notificationManager.notify(1, notification);
		startForeground(1, notification);
	}

	/**
	 * Does nothing until showNotification has built remoteViews. At zero or fewer minutes it
	 * cancels the notification; otherwise it rewrites the text in place and reposts the same
	 * Notification under id 1.
	 */
	final void updateNotification() {
		if (remoteViews != null) {
			if (app.getMinuteLeft() <= 0) {
				notificationManager.cancel(1);
			} else {
				notificationText = getString(R.string.notification_text)
						.replace("X", "" + app.getMinuteLeft());
				if (preferences.getBoolean("autoShutdown", false)) {

					notificationText = notificationText
							+ getString(R.string.notification_auto_shutdown);
				} else {
					notificationText = notificationText
							+ getString(R.string.notification_no_auto_shutdown);
				}

				remoteViews.setTextViewText(R.id.textview_status_bar,
						notificationText);

				notificationManager.notify(1, notification);
			}

		}
	}

	/**
	 * path is a local file, and any playing sound is stopped first. On failure mediaPlayer
	 * becomes null, and the next play action creates a new one with playState back at -1.
	 */
	public void playFile(String path) {

		if (playState == 1) {
			stopPlayback();
		}

		mediaPlayer.reset();

		try {
			playState = 1;
			mediaPlayer.setDataSource(path);
			mediaPlayer.setLooping(true);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			Log.e("ZC", "Couldn't load music file " + e.getMessage());
			mediaPlayer = null;
		} catch (IllegalStateException e) {
			Log.e("ZC", " IllegalStateException " + e.getMessage());
			mediaPlayer = null;
		}

	}

	/**
	 * A null intent or action goes straight to the default return. Play requests name the sound in
	 * the "title" extra.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.d("SoundService", "onStartCommand");
		if (intent != null && intent.getAction() != null) {

			if (intent.getAction().equals("com.yang.sleep.play")) {

				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
					playState = -1;
				}
				Log.d("SoundService", "action play");
				String title = intent.getStringExtra("title");

				// While playing, a different title stops the current sound and starts the new one;
				// the same title changes nothing.
				if (playState == 1) {

					if (!fileName.equals(title)) {

						Log.d("SoundService", "different file");

						stopPlayback();

						if (title.equals("forest.ogg")) {
							playAsset(title);
						} else {
							fileName = title;
							Log.d("SoundService", "BaseFileDir1" + savePath);
							playFile(savePath + "/" + title);
						}

					}
				}
				// Reached only when nothing was playing on entry, because a switch above leaves
				// playState at 1. The notification is posted again before the sound starts.
				if (playState == -1 || playState == 0) {
					showNotification();
					if (title.equals("forest.ogg")) {

						System.out.println("is asset file");
						playAsset(title);
					} else {
						fileName = title;
						Log.d("SoundService", "BaseFileDir2" + savePath);
						playFile(savePath + "/" + title);
					}

				}

			}

			// Removes the notification and leaves the foreground, while the service and its
			// countdown keep running.
			if (intent.getAction().equals("com.yang.sleep.stop")) {

				if (playState == 1) {
					Log.d("SoundService", "\ufffd\u0575\ufffdaciton stop");
					notificationManager.cancel(1);
					stopForeground(true);

					stopPlayback();
				}

			}

			if (intent.getAction().equals("com.yang.sleep.timer")) {
				app.setMinuteTotal(intent.getExtras().getInt("time"));
				timer.cancel();
				// A cancelled Timer cannot be scheduled again, so a new one starts with its first
				// tick at once.
				timer = new Timer();
				timer.schedule(new CountdownTask(this), 0, period);
				preferences.edit().putInt("minuteTotal", app.getMinuteTotal())
						.commit();
			}
			if (intent.getAction().equals("com.yang.sleep.timechange")) {
				app.setMinuteTotal(intent.getExtras().getInt("time"));
				timer.cancel();
				timer = new Timer();
				timer.schedule(new CountdownTask(this), 0, period);
				preferences.edit().putInt("minuteTotal", app.getMinuteTotal())
						.commit();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onLowMemory() {
		Log.d("SoundService", "onLowMemoryonLowMemoryonLowMemoryonLowMemory");
		super.onLowMemory();
	}

}
