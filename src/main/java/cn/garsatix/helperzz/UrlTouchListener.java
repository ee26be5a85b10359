/*
 * When the finger lifts, opens a fixed tips page in whichever app handles VIEW for it and ignores
 * a failed start. Returning false leaves the touch unconsumed so other handling still runs.
 */
package cn.garsatix.helperzz;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

class UrlTouchListener implements View.OnTouchListener {

	final MainActivity activity;

	UrlTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://203.0.113.10:8080/tips/tips.html"));
			try {
				activity.startActivity(intent);
			} catch (Exception e) {
			}
		}

		return false;
	}

}
