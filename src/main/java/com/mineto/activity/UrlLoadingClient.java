/*
 * WebViewClient for MyWebViewActivity that routes each link. Certain app-scheme and chat links go
 * to the system viewer, ".apk" links go to a notification download, and every other URL loads in
 * the same WebView.
 */
package com.mineto.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mineto.adwindow.R;

import java.util.Random;

class UrlLoadingClient extends WebViewClient {

	final MyWebViewActivity webActivity;

	UrlLoadingClient(MyWebViewActivity activity) {
		webActivity = activity;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		System.out.println("加载出问题：" + description);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A failure to find a handler is ignored, and the page stays where it was.
		if (url.startsWith("taobao://") || url.contains("wpa.qq.com")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				webActivity.startActivity(intent);
			} catch (Exception e) {
			}
			System.out.println(url);
		} else if (url.contains(".apk")) {
			Toast.makeText(webActivity, R.string.downloading,
					Toast.LENGTH_SHORT).show();
			int max = 100;
			// Random id in the range 1 to 100, passed as the second argument to startDownload.
			int val = new Random().nextInt(max) + 1;
			com.notification.progress.download.DownloadManager.startDownload(
					webActivity, val, 0, "New!", url);
		} else {
			System.out.println("加载：" + url);
			view.loadUrl(url);
		}
		// Returning true on every branch means the WebView never loads on its own; the else branch
		// loads the URL itself.
		return true;
	}
}
