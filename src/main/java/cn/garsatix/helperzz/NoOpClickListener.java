/*
 * Click listener whose onClick is empty, so a click on its view does nothing.
 */
package cn.garsatix.helperzz;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	NoOpClickListener(MainActivity activity){
		this.activity = activity;
	}

	public void onClick(View v) {
	}
}
