/*
 * Builds MyWebViewActivity with a myUrl extra and works its WebView through the Robolectric
 * shadow. It checks that the URL is loaded and that progress 60 hides the loading view. A URL with
 * a non-http scheme is handed to another activity, and an .apk link is downloaded into the
 * external downloads folder and reported by a notification at 100%.
 */
package com.mineto.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import cn.garsatix.helperzz.AppHost;
import com.mineto.adwindow.Sdk;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewActivityTest {
	@Test
	public void loadsUrlSendsTaobaoOutAndDownloadsApk() throws Exception {
		AppHost.startFileServer();
		MyWebViewActivity a = Robolectric.buildActivity(MyWebViewActivity.class,
				new Intent().putExtra("myUrl", "http://x.example/p")).setup().get();
		ShadowWebView w = shadowOf(a.webView);
		assertEquals("http://x.example/p", w.getLastLoadedUrl());
		w.getWebChromeClient().onProgressChanged(a.webView, 60);
		assertEquals(View.GONE, a.loadingView.getVisibility());
		WebViewClient c = w.getWebViewClient();
		c.shouldOverrideUrlLoading(a.webView, "taobao://item/1");
		assertEquals("taobao://item/1", shadowOf(a).getNextStartedActivity().getDataString());
		c.shouldOverrideUrlLoading(a.webView, "http://cdn.example/promo.apk");
		File f = new File(a.getExternalFilesDir("downloads"), "promo.apk");
		// Waits until the background downloads are done before checking the notifications and the
		// 163-byte file.
		Sdk.downloadsDone();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().stream().anyMatch(n -> "100%".equals(n.extras.getString(Notification.EXTRA_TEXT))));
		assertEquals(163, f.length());
	}
}
