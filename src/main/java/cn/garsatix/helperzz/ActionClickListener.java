/*
 * Forwards each click on the view it is attached to to MainActivity.share().
 */
package cn.garsatix.helperzz;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

	final MainActivity activity;

	ActionClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.share();
	}
}
