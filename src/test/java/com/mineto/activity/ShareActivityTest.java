/*
 * Tests ShareActivity's share dialog, which is governed by the times counter and the
 * never_auto_share flag in the user_info preferences. It covers when resumes show the dialog, the
 * text share against the picture share of a subclass with a share image, how checkShareTimes
 * resets the counter, and what the dialog writes when dismissed. Sdk.reset gives fresh preferences
 * before each test.
 */
package com.mineto.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import com.mineto.adwindow.AdUtils;
import com.mineto.adwindow.R;
import com.mineto.adwindow.Sdk;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	/**
	 * Subclass with a share image and text resource, so the paths that need a share image can run.
	 */
	public static class Pic extends ShareActivity {
		@Override
		protected int getShareImageRes() {
			return R.drawable.screen_2;
		}

		@Override
		protected int getShareContentRes() {
			return R.string.app_name;
		}
	}

	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		prefs = Sdk.reset().getSharedPreferences("user_info", 0);
	}

	/**
	 * Unwraps the intent inside the next started chooser.
	 */
	Intent shared(ShareActivity a) {
		return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void fourthResumeShowsDialogWhoseButtonsShareTextAndRate() {
		// setup resumes once, and two more pause/resume rounds show no dialog; the fourth resume
		// shows it.
		ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class).setup();
		c.pause().resume().pause().resume();
		ShareActivity a = c.get();
		assertNull(a.shareDialog);
		c.pause().resume();
		assertTrue(a.shareDialog.isShowing());
		a.shareDialog.findViewById(R.id.dialog_confirm).performClick();
		Intent i = shared(a);
		assertEquals("text/plain", i.getType());
		assertEquals(AdUtils.getShareTextDefault(a), i.getStringExtra(Intent.EXTRA_TEXT));
		// Shown again before the rate button is tested.
		a.shareDialog.show();
		a.shareDialog.findViewById(R.id.dialog_confirm_rate).performClick();
		assertEquals("market://details?id=cn.garsatix.helperzz", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void pictureDialogSharesPicture() {
		// With times at 3 and never_auto_share set, the picture subclass shows its dialog at
		// setup; under zh-rCN the text is the Cn share text.
		prefs.edit().putInt("times", 3).putBoolean("never_auto_share", true).commit();
		ShareActivity a = Robolectric.buildActivity(Pic.class).setup().get();
		a.shareDialog.findViewById(R.id.dialog_confirm).performClick();
		Intent i = shared(a);
		assertEquals("image/jpeg", i.getType());
		assertNotNull(i.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(AdUtils.getShareTextCn(a), i.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Stores t in times, sets or clears never_auto_share, runs checkShareTimes and returns the
	 * stored times, or -1 if it was removed.
	 */
	int times(ShareActivity a, int t, boolean never) {
		SharedPreferences.Editor e = prefs.edit().putInt("times", t).remove("never_auto_share");
		if (never)
			e.putBoolean("never_auto_share", true);
		e.commit();
		a.checkShareTimes();
		return prefs.getInt("times", -1);
	}

	@Test
	public void checkShareTimesResetsOnlyWithShareImage() {
		ShareActivity plain = Robolectric.buildActivity(ShareActivity.class).create().get();
		ShareActivity pic = Robolectric.buildActivity(Pic.class).create().get();
		// Without a share image, 6 stays 6; with one, 6 resets to 0 unless never_auto_share is
		// set, where only 7 resets, and that reset also clears the flag.
		assertEquals(6, times(plain, 6, false));
		assertEquals(0, times(pic, 6, false));
		assertEquals(6, times(pic, 6, true));
		assertEquals(0, times(pic, 7, true));
		assertFalse(prefs.contains("never_auto_share"));
	}

	@Test
	public void dialogStopCounters() {
		ShareActivity a = Robolectric.buildActivity(ShareActivity.class).create().get();
		// The first dismiss stores -10 and sets never_auto_share; the second stores maxShareTimes
		// + 1.
		ShareDialog d = new ShareDialog(a, a, R.style.notitle_dialog);
		d.show();
		d.dismiss();
		assertEquals(-10, prefs.getInt("times", 0));
		assertTrue(prefs.getBoolean("never_auto_share", false));
		d.show();
		d.dismiss();
		assertEquals(ShareActivity.maxShareTimes + 1, prefs.getInt("times", 0));
	}
}
