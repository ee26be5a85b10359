/*
 * Each click shows the activity's share popup as a dropdown anchored below the clicked view.
 */
package cn.garsatix.helperzz;

import android.view.View;

class PopupClickListener implements View.OnClickListener {

	final MainActivity activity;

	PopupClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.getSharePopup().showAsDropDown(view);
	}


}
