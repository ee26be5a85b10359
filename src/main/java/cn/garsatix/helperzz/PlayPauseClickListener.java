/*
 * If the progress bar is tagged "pause", a click resumes playback; otherwise it opens the timer
 * popup below the clicked view.
 */
package cn.garsatix.helperzz;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {

	final MainActivity activity;

	PlayPauseClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {

		if ("pause".equals(activity.progressBar.getTag())) {
			activity.resumeSound();
		} else {
			activity.getTimerPopup().showAsDropDown(view);
		}
	}
}
