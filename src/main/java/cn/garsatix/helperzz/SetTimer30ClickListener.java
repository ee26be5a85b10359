/*
 * Each click sets the sleep timer to 30 minutes through MainActivity.setTimer.
 */
package cn.garsatix.helperzz;

import android.view.View;

class SetTimer30ClickListener implements View.OnClickListener  {

	final MainActivity activity;
	
	SetTimer30ClickListener(MainActivity activity){
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.setTimer(30);
	}

}
