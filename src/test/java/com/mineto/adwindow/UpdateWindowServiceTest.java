/*
 * Robolectric tests that drive the ad window code through broadcasts, its handler and its static
 * state, then check the notifications, started services and saved preferences that result. Each
 * test begins from Sdk.reset and the same config rows: an installed package "com.protect.eye", ad
 * id 5, content "Eye;Get it-Eye Pro" and an interval of 0 hours. The main looper is idled after
 * each broadcast or message, because the receivers and handler only run when it does.
 */
package com.mineto.adwindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import cn.garsatix.helperzz.AppHost;
import com.notification.progress.NotificationDownloadService;
import java.io.*;
import java.net.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateWindowServiceTest {
	Application ctx;
	ShadowNotificationManager nm;

	@Before
	public void setUp() throws Exception {
		// Reset comes first: the config rows below go through the ImageDbHelper singleton, which
		// reset clears.
		ctx = (Application) Sdk.reset();
		nm = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
		PackageInfo p = new PackageInfo();
		p.packageName = "com.protect.eye";
		shadowOf(ctx.getPackageManager()).installPackage(p);
		Sdk.item("promotedPackage", "protect.eye");
		Sdk.item("adId", "5");
		Sdk.item("adContent", "Eye;Get it-Eye Pro");
		Sdk.item("intervalHours", "0");
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Screen off, then on, delivered together by one idle.
	 */
	void screen() {
		ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
	}

	@Test
	public void handlerShowsBitmapInRegisteredWindow() {
		UpdateWindowService.startUpdate(ctx);
		AdState.adWindow = new AdWindowView(ctx);
		AdState.adBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The handler reads AdState.adWindow and adBitmap, so both are set before the message.
		AdState.handler.sendEmptyMessage(0);
		idle();
		ImageView image = (ImageView) AdState.adWindow.getChildAt(0);
		assertSame(AdState.adBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void screenOnPostsAdWhoseClickDownloadsUntilStopped() throws Exception {
		// A one-connection local server; the port is chosen by the system and read back below.
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		CountDownLatch stopped = new CountDownLatch(1);
		new Thread(() -> {
			try (ServerSocket x = ss; Socket s = ss.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				while (!in.readLine().isEmpty());
				OutputStream o = s.getOutputStream();
				// It promises 100 bytes but sends 50, so the download holds at 50% until the latch
				// is released or five seconds pass.
				o.write("HTTP/1.0 200 OK\r\nContent-Length: 100\r\n\r\n".getBytes());
				o.write(new byte[50]);
				o.flush();
				stopped.await(5, TimeUnit.SECONDS);
				o.write(new byte[50]);
			} catch (Exception e) {
			}
		}).start();
		Sdk.item("adUrl", "http://127.0.0.1:" + ss.getLocalPort() + "/eye.apk");
		AppHost host = new AppHost();
		UpdateWindowService.startUpdate(ctx);
		host.runServices();
		screen();
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("Eye", n.extras.getString(Notification.EXTRA_TITLE));
		n.contentIntent.send();
		idle();
		Intent down = shadowOf(ctx).peekNextStartedService();
		assertEquals(NotificationDownloadService.class.getName(), down.getComponent().getClassName());
		assertEquals("Eye Pro", down.getStringExtra("appName"));
		int id = down.getIntExtra("id", 0);
		host.runServices();
		// 50 of 100 bytes gives 50 * 100 / 100 = 50, the notification text "50%".
		Sdk.waitFor(() -> "50%".equals(nm.getNotification(id).extras.getString(Notification.EXTRA_TEXT)));
		ctx.sendBroadcast(new Intent("stop_down").putExtra("id", id));
		idle();
		// Releasing the server lets the blocked read return, so the stopped download can end and
		// its notification be removed.
		stopped.countDown();
		Sdk.waitFor(() -> nm.getNotification(id) == null);
		assertFalse(new File(ctx.getExternalFilesDir("downloads"), "eye.apk").exists());
		// The ad id is stored between commas, so ",5," matches id 5 and not, say, 15.
		assertTrue(ctx.getSharedPreferences("user_info", 0).getString("completedAdIds", "").contains(",5,"));
	}

	/**
	 * nm.size counts every notification so far, not just this call's.
	 */
	int posts() {
		ServiceController<UpdateWindowService> s = Robolectric.buildService(UpdateWindowService.class).create();
		screen();
		s.destroy();
		return nm.size();
	}

	@Test
	public void typeIntervalAndNewAdFilters() throws Exception {
		AdState.initHandler();
		Sdk.item("adUrl", "http://x.example/a.apk");
		Sdk.item("allowedTypes", "com.none");
		// "com.none" leaves out the promoted package, so nothing is posted.
		assertEquals(0, posts());
		Sdk.item("allowedTypes", "com.none;protect.eye");
		Sdk.item("intervalHours", "24");
		assertEquals(0, posts());
		Sdk.item("intervalHours", "0");
		// With both filters passed, one notification appears; the next call leaves the count at 1,
		// so the same ad is not posted twice.
		assertEquals(1, posts());
		assertEquals(1, posts());
	}

	@Test
	public void adSelectorChoices() throws Exception {
		AdSelector.initAds();
		AdConfig eye = (AdConfig) AdSelector.adList.get(0);
		assertSame(eye, AdSelector.getAd(ctx));
		// An ad for an absent package is put first, yet the eye ad is still chosen.
		AdSelector.adList.add(0, new AdConfig(0, "com.absent", "A"));
		Sdk.item("promotedPackage", "com.missing");
		assertSame(eye, AdSelector.getAd(ctx));
		Sdk.item("promotedPackage", "com.taobao.taobao");
		assertNull(AdSelector.getAd(ctx));
		Sdk.item("promotedPackage", "com.jingdong.app.mall");
		assertNull(AdSelector.getAd(ctx));
		Sdk.item("promotedPackage", "");
		assertNull(AdSelector.getAd(ctx));
		// adList is static, so the added entry is removed for later tests.
		AdSelector.adList.remove(0);
	}

	@Test
	public void bootBroadcastOnConnectivityStartsUpdateService() {
		// Clearing ensures the next started service is the one this broadcast caused.
		shadowOf(ctx).clearStartedServices();
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(UpdateWindowService.class.getName(), shadowOf(ctx).getNextStartedService().getComponent().getClassName());
	}
}
