/*
 * Timer callback that counts down a playback timer held by the app object. While playback is
 * active, each tick broadcasts the minutes left and a notification refresh, then lowers the count.
 * At zero it broadcasts 0, cancels the notification, stops playback and the service, optionally
 * shuts down, and cancels itself.
 */
package cn.garsatix.helperzz;

import android.content.Intent;
import android.util.Log;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
	final SoundService service;
	boolean firstRun = true;

	CountdownTask(SoundService soundService) {
		this.service = soundService;
	}

	@Override
	public void run() {

		if (SoundService.playState != 0) {

			int minuteLeft = service.app.getMinuteLeft();
			if (minuteLeft > 0) {
				Log.d("SoundService", "minuteLeft" + minuteLeft);

				service.sendBroadcast(new Intent("minute.left").putExtra(
						"minuteLeft", minuteLeft));
				service.sendBroadcast(new Intent("service.freshNotify"));
				// The first tick only reports the starting value, so the stored count is first
				// lowered on the second tick.
				if (!firstRun) {
					service.app.setMinuteLeft(minuteLeft - 1);
				}
			} else {
				Log.d("SoundService", "收到关闭信息");
				service.sendBroadcast(new Intent("minute.left").putExtra(
						"minuteLeft", 0));
				service.notificationManager.cancel(1);

				service.stopPlayback();
				service.stopForeground(true);
				service.stopService(new Intent().setClass(service,
						SoundService.class));
				if (service.preferences.getBoolean("autoShutdown", false)) {
					MainActivity.shutdown();
				}
				cancel();
			}
			firstRun = false;
		}
	}
}
