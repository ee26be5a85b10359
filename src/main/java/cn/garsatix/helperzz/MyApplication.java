/*
 * Holds the shared timer state, minutes total and minutes left, both starting at 15, which
 * SoundService sets; onCreate broadcasts "sleep.helper" at startup.
 */
package cn.garsatix.helperzz;

import android.app.Application;
import android.content.Intent;

public class MyApplication extends Application {

	public int minuteTotal = 15;
	public int minuteLeft = 15;
	
	public int getMinuteTotal() {
		return minuteTotal;
	}

	public void setMinuteTotal(int minuteTotal) {
		this.minuteTotal = minuteTotal;
	}

	public int getMinuteLeft() {
		return minuteLeft;
	}

	public void setMinuteLeft(int minuteLeft) {
		this.minuteLeft = minuteLeft;
	}

	@Override
	public void onCreate() {
		this.sendBroadcast(new Intent("sleep.helper"));
	}
	
}
