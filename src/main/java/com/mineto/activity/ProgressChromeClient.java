/*
 * Hides the owning activity's loading view once a page load reaches 50 percent and shows it again
 * when a new load reports 0; the flag stops the hide from repeating within one load.
 */
package com.mineto.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {

	final MyWebViewActivity webActivity;

	boolean progressDone = false;

	ProgressChromeClient(MyWebViewActivity activity) {
		webActivity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Progress 0 marks the start of a new load, so the flag is cleared and the next crossing
		// of 50 hides the view again.
		if (newProgress == 0) {
			progressDone = false;
			webActivity.loadingView.setVisibility(View.VISIBLE);
		} else if (newProgress >= 50 && !progressDone) {
			progressDone = true;
			webActivity.loadingView.setVisibility(View.GONE);
		}
		super.onProgressChanged(view, newProgress);
	}
}
