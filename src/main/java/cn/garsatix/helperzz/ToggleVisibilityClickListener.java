/*
 * Switches the given layout between GONE and VISIBLE on each click, so INVISIBLE counts as shown
 * and gets hidden; setupViews runs each time the layout is shown.
 */
package cn.garsatix.helperzz;

import android.view.View;
import android.widget.LinearLayout;

class ToggleVisibilityClickListener implements View.OnClickListener {

	final MainActivity activity;

	private final LinearLayout layout;

	ToggleVisibilityClickListener(MainActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	public void onClick(View view) {
		if (layout.getVisibility() == View.GONE) {
			layout.setVisibility(View.VISIBLE);
			activity.setupViews();
		} else {
			layout.setVisibility(View.GONE);
		}
	}
}
