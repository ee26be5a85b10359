package cn.garsatix.helperzz;

import android.util.Log;
import android.view.View;

class PlayToggleClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	PlayToggleClickListener(MainActivity activity){
		this.activity = activity;
	}

	/**
	 * While playing is true, a click pauses and shows the play label. It flips after every
	 * click.
	 */
	@Override
	public void onClick(View v) {
		Log.d("000000000", "0**************00000000000000");

		if (activity.playing) {
			activity.pauseSound();
			activity.playLabel.setText(activity.getResources().getString(R.string.alert_label_play));
			activity.playIcon.setImageResource(R.drawable.btn_main_play);
		} else {
			activity.resumeSound();
			activity.playLabel.setText(activity.getResources().getString(R.string.alert_label_pause));
			activity.playIcon.setImageResource(R.drawable.btn_main_pause);
		}

		activity.playing = !activity.playing;
	}

}
