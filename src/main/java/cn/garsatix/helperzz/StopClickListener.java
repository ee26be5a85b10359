/*
 * Each click pauses the sound through MainActivity.pauseSound, with no other effect.
 */
package cn.garsatix.helperzz;

import android.view.View;

class StopClickListener implements View.OnClickListener {

	final MainActivity activity;

	StopClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.pauseSound();
	}

}
