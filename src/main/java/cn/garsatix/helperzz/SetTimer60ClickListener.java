/*
 * Each click sets the sleep timer to 60 minutes through MainActivity.setTimer.
 */
package cn.garsatix.helperzz;

import android.view.View;

class SetTimer60ClickListener implements View.OnClickListener  {

	final MainActivity activity;
	
	SetTimer60ClickListener(MainActivity activity){
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.setTimer(60);
	}

}
