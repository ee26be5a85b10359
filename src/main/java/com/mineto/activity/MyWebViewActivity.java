/*
 * Builds its layout in code: a WebView filling a FrameLayout, with a centred ProgressBar on top.
 * Both web clients are built with this activity, which holds webView and loadingView in
 * package-visible fields.
 */
package com.mineto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows the page named by the "myUrl" extra, with a spinner while it loads.
 */
public class MyWebViewActivity extends Activity {

	WebView webView;

	View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		webView = new WebView(this);
		webView.setWebViewClient(new UrlLoadingClient(this));
		webView.setWebChromeClient(new ProgressChromeClient(this));
		layout.addView(webView);
		loadingView = new ProgressBar(this);
		// Added after the WebView, so it is drawn above the page.
		layout.addView(loadingView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout);
		webView.loadUrl(getIntent().getStringExtra("myUrl"));
	}
}
