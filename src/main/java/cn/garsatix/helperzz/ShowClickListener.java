/*
 * Each click calls MainActivity.rateApp and does nothing more in this class.
 */
package cn.garsatix.helperzz;

import android.view.View;

class ShowClickListener implements View.OnClickListener {

	final MainActivity activity;

	ShowClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.rateApp();
	}
	
	
}
