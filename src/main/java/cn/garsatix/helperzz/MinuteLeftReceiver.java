/*
 * On a "minute.left" broadcast, refreshes MainActivity's progress with the minutes left held by
 * MyApplication rather than the intent's extra; any exception is swallowed.
 */
package cn.garsatix.helperzz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class MinuteLeftReceiver extends BroadcastReceiver {

	final MainActivity activity;

	MinuteLeftReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			if ("minute.left".equals(intent.getAction())) {

				Log.d("MainActivity",
						"myApp.getMinuteLeft()" + activity.app.getMinuteLeft());

				activity.updateProgress(activity.app.getMinuteLeft());
			}
		} catch (Exception e) {

		}

	}

}
