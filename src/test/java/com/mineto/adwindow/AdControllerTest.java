/*
 * Tests AdController hosted by MainActivity and by a plain Activity. A default ad given as a
 * semicolon-separated string is cached and shown in its dialog, and a stored ad opens a dialog
 * whose button downloads its apk. Links open outside the app, and a completed ad stays hidden. The
 * file server starts once for the class, Sdk.reset runs before each test, and each step waits on
 * its condition through Sdk.waitFor.
 */
package com.mineto.adwindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import java.io.File;
import org.robolectric.shadows.ShadowDialog;
import android.view.View;
import android.widget.ImageView;
import cn.garsatix.helperzz.AppHost;
import com.mineto.activity.MyWebViewActivity;
import cn.garsatix.helperzz.MainActivity;
import com.mineto.adsync.ImageDbHelper;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
	MainActivity a;

	@BeforeClass
	public static void server() throws Exception {
		AppHost.startFileServer();
	}

	@Before
	public void setUp() throws Exception {
		Sdk.reset();
	}

	@Test
	public void guidePageCachesDefaultAdAndDialogShowsIt() throws Exception {
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		((android.support.v4.view.ViewPager) a.findViewById(cn.garsatix.helperzz.R.id.pager)).setCurrentItem(5);
		Sdk.waitFor(() -> ImageDbHelper.getInstance(a).hasContact("示例应用_small"));
		AdController c = new AdController("ad_guide", R.id.adcontroller, AdCallback.ALWAYS_SHOW, a.getWindow().getDecorView(),
				a, R.drawable.launcher, "16;app;t;http://cdn.example/promo_small.jpg;http://cdn.example/promo.apk;null;示例应用", "CN");
		// Loading caches the dialog; showAd then returns true, and the shown dialog has its image
		// set and its progress bar hidden.
		c.load();
		Sdk.waitFor(() -> c.getDialog().cached);
		assertTrue(c.showAd());
		Sdk.waitFor(() -> c.getDialog().isShowing());
		assertNotNull(((ImageView) c.getDialog().findViewById(R.id.imageViewAd)).getDrawable());
		assertEquals(View.GONE, c.getDialog().findViewById(R.id.progressBarAd).getVisibility());
	}

	@Test
	public void storedAdOpensDialogWhoseButtonDownloadsApk() throws Exception {
		// Stores ad 7 with an apk link; opening the panel and tapping ad_window shows its dialog.
		Sdk.ad("7", "app", "ad_config", "http://cdn.example/promo.apk", "Promo");
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(cn.garsatix.helperzz.R.id.close_button).performClick();
		a.findViewById(R.id.ad_window).performClick();
		AdDialog d = (AdDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The finish button downloads the apk; the notification id is the ad id 7, and ",7," is
		// added to completedAdIds.
		d.findViewById(R.id.buttonFinishAd).performClick();
		File f = new File(a.getExternalFilesDir("downloads"), "promo.apk");
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		Sdk.downloadsDone();
		assertEquals("100%", shadowOf(nm).getNotification(7).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(163, f.length());
		assertTrue(a.getSharedPreferences("user_info", 0).getString("completedAdIds", "").contains(",7,"));
	}

	@Test
	public void linksOpenOutsideAndCompletedAdStaysHidden() throws Exception {
		Activity act = Robolectric.setupActivity(Activity.class);
		Sdk.ad("8", "other", "ad_x", "http://x.example/mywebview?p=1", "X");
		// A hidden view with id 1 serves as the slot the controller makes visible.
		View v = new View(act);
		v.setId(1);
		v.setVisibility(View.GONE);
		AdController c = new AdController("ad_x", 1, AdCallback.DONT_SHOW_AFTER_COMPLETED, v, act, 0);
		c.show();
		assertEquals(View.VISIBLE, v.getVisibility());
		// An http link opens MyWebViewActivity and a market link goes out as a market: URI; after
		// the view is hidden again, refresh keeps it hidden under DONT_SHOW_AFTER_COMPLETED.
		c.open();
		assertEquals(MyWebViewActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		c.info.download_link = "market://details?id=x";
		c.open();
		assertEquals("market", shadowOf(act).getNextStartedActivity().getData().getScheme());
		v.setVisibility(View.GONE);
		c.refresh();
		assertEquals(View.GONE, v.getVisibility());
	}
}
