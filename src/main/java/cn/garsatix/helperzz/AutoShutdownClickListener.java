package cn.garsatix.helperzz;

import android.content.Intent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

class AutoShutdownClickListener implements View.OnClickListener {

	final MainActivity activity;

	AutoShutdownClickListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * turnShutdownOn is flipped on every click. Shutdown turns on only on a rooted device
	 * while it is true. The service listens for "service.freshNotify" to refresh its text.
	 */
	public void onClick(View v) {

		if (!activity.isRooted() || !activity.turnShutdownOn) {
			activity.shutdownIcon.setImageResource(R.drawable.btn_auto_shutdown_off);
			activity.prefs.edit().putBoolean("autoShutdown", false).commit();
		} else {

			activity.shutdownIcon.setImageResource(R.drawable.btn_auto_shutdown_on);
			activity.prefs.edit().putBoolean("autoShutdown", true).commit();
			MobclickAgent.onEvent(activity, "autoShutdown");
		}
		activity.turnShutdownOn = !activity.turnShutdownOn;

		activity.sendBroadcast(new Intent("service.freshNotify"));

	}

}
