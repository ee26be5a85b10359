/*
 * Each click sets the sleep timer to 15 minutes through MainActivity.setTimer.
 */
package cn.garsatix.helperzz;

import android.view.View;

class SetTimer15ClickListener implements View.OnClickListener  {

	final MainActivity activity;
	
	SetTimer15ClickListener(MainActivity activity){
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.setTimer(15);
	}

}
