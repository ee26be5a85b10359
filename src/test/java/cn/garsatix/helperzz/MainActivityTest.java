/*
 * Drives MainActivity and SoundService under Robolectric through an app host and checks what the
 * user and the system see. This covers which sound plays, the ring label ("15min", the pause text
 * or "END"), the text of notification 1, dialogs and popups, outgoing intents, and lines appended
 * to the file named by SU_LOG. Before each test a file server starts and the activity launches;
 * after it, the host and then the server are stopped. Helpers read shared state: SoundService's
 * static playState and fileName, the activity's progressBar text and the notification manager.
 * Steps that set off service work call host.runServices, and main-looper work is flushed with
 * idle, before anything is asserted.
 */
package cn.garsatix.helperzz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.fileserver.FileServer;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	final AppHost host = new AppHost();
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so end() can stop the server this test started.
	 */
	FileServer server;
	MainActivity a;

	@Before
	public void launch() throws Exception {
		server = AppHost.startFileServer();
		a = host.launch();
	}

	@After
	public void end() {
		host.stop();
		server.stop();
	}

	/**
	 * Looks the running SoundService up through the host each time; after the service stops this
	 * gives null, as the countdown test checks.
	 */
	SoundService svc() {
		return host.service(SoundService.class);
	}

	/**
	 * Runs the tasks already posted to the main looper that are due now, such as dialog dismissal.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks the view with this id, then lets the host run service work so the following asserts
	 * see the service's reaction.
	 */
	void click(int id) throws Exception {
		a.findViewById(id).performClick();
		host.runServices();
	}

	/**
	 * Gives the i-th entry of the timer popup; these tests use 1 for the 30-minute choice and 3
	 * for pause.
	 */
	View timerItem(int i) {
		return ((ViewGroup) a.getTimerPopup().getContentView()).getChildAt(i);
	}

	ViewPager pager() {
		return (ViewPager) a.findViewById(R.id.pager);
	}

	/**
	 * Needs both the static play flag and the player itself to report playback.
	 */
	boolean playing() {
		return SoundService.playState == 1 && svc().mediaPlayer.isPlaying();
	}

	String ring() {
		return a.progressBar.getText();
	}

	/**
	 * The notification holds only a RemoteViews layout, so it is inflated into a throwaway
	 * FrameLayout to read the status-bar TextView; null when no notification 1 is posted.
	 */
	String note() {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		return n == null ? null : ((TextView) n.contentView.apply(a, new FrameLayout(a))
				.findViewById(R.id.textview_status_bar)).getText().toString();
	}

	/**
	 * Reads the whole file named by SU_LOG, or "" while it doesn't exist; tests note its length
	 * before an action and look only at what was appended after it.
	 */
	static String suLog() throws Exception {
		File f = new File(System.getenv("SU_LOG"));
		return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
	}

	@Test
	public void startPlaysForest() {
		assertEquals("forest.ogg", SoundService.fileName);
		assertTrue(playing());
		assertEquals("15min", ring());
		assertTrue(note().contains("15"));
		// The river entry of the sound map carries its enum ordinal as its index.
		assertEquals(SoundType.RIVER.ordinal(), a.sounds.get("river").index);
	}

	@Test
	public void offlineShowsDialogThatConfirmCloses() {
		// With no active network, moving to page 2 shows a dialog and starts no service.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pager().setCurrentItem(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(app).getNextStartedService());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void timerPopup30SetsRingAndNotification() throws Exception {
		// Opens the second panel, whose play/pause button then shows the timer popup.
		click(R.id.close_button);
		click(R.id.btnPlayPause);
		assertTrue(a.timerPopup.isShowing());
		timerItem(1).performClick();
		// The ring and the notification update asynchronously, so this polls every 20 ms for up to
		// 5 s and runs service work each round; the asserts after the loop name the part that
		// failed to change.
		long end = System.currentTimeMillis() + 5000;
		while (!("30min".equals(ring()) && note().contains("30")) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			host.runServices();
		}
		assertEquals("30min", ring());
		assertTrue(note().contains("30"));
		assertFalse(a.timerPopup.isShowing());
	}

	@Test
	public void pauseThenResume() throws Exception {
		click(R.id.close_button);
		click(R.id.btnPlayPause);
		// Item 3 pauses: the ring shows the pause text and playback stops, and play/pause brings
		// back 15min and playback.
		timerItem(3).performClick();
		host.runServices();
		assertEquals(a.getString(R.string.pause), ring());
		assertFalse(playing());
		click(R.id.btnPlayPause);
		assertEquals("15min", ring());
		assertTrue(playing());
	}

	@Test
	public void ringTapPauses() throws Exception {
		click(R.id.progress);
		assertEquals(a.getString(R.string.pause), ring());
		assertEquals(a.getString(R.string.alert_label_play), a.playLabel.getText().toString());
		assertFalse(playing());
	}

	@Test
	public void autoShutdownAsksSuAndShowsInNotification() throws Exception {
		int from = suLog().length();
		click(R.id.close_button);
		click(R.id.shutdown_btn);
		// Turning auto shutdown on appends an ls /data/ command to the su log and adds the
		// auto-shutdown text to the notification.
		assertTrue(suLog().substring(from).contains("ls /data/"));
		assertTrue(note().contains(a.getString(R.string.notification_auto_shutdown)));
	}

	@Test
	public void countdownToZeroStopsFinishesAndPowersOff() throws Exception {
		// Sets one minute left with auto shutdown on and runs CountdownTask by hand instead of
		// waiting on its timer.
		a.prefs.edit().putBoolean("autoShutdown", true).commit();
		a.app.setMinuteLeft(1);
		SoundService s = svc();
		MediaPlayer player = s.mediaPlayer;
		CountdownTask task = new CountdownTask(s);
		// The first run keeps 1 minute and the second lowers it to 0; the third, at zero, stops
		// playback, clears the notification, shows END, finishes the activity and appends reboot
		// -p to the su log.
		task.run();
		assertEquals(1, a.app.getMinuteLeft());
		task.run();
		assertEquals(0, a.app.getMinuteLeft());
		int from = suLog().length();
		task.run();
		idle();
		assertFalse(playing());
		assertNull(note());
		assertEquals("END", ring());
		assertTrue(a.isFinishing());
		assertTrue(suLog().substring(from).contains("reboot -p"));
		// Keeps the last minute.left broadcast; the default of -1 makes a missing minuteLeft extra
		// fail the check for 0.
		Intent last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			last = "minute.left".equals(i.getAction()) ? i : last;
		}
		assertEquals(0, last.getIntExtra("minuteLeft", -1));
		// the stopped service ends its timer and releases its player
		host.runServices();
		assertNull(svc());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertThrows(IllegalStateException.class, () -> s.timer.schedule(new CountdownTask(s), 0));
	}

	@Test
	public void panelButtons() throws Exception {
		click(R.id.close_button);
		assertEquals(View.VISIBLE, a.findViewById(R.id.second_fun_layout).getVisibility());
		// With the panel open, ad_window starts a chooser that wraps a JPEG share with a stream
		// and a text naming the package.
		click(R.id.ad_window);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", share.getType());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("cn.garsatix.helperzz"));

		// The menu button shows the share popup titled with the trees sound name.
		click(R.id.menu_btn);
		assertTrue(a.sharePopup.isShowing());
		assertEquals(a.getString(R.string.sountype_trees), a.popupTitle.getText().toString());

		// The rate button opens the market details URI; once checkActivities(true) makes
		// unresolvable intents fail, the same button falls back to a toast.
		click(R.id.shutdown_btn2);
		assertEquals("market://details?id=cn.garsatix.helperzz", shadowOf(a).getNextStartedActivity().getDataString());
		// A raw ACTION_UP touch on ad_window opens the tips page instead of the chooser.
		a.findViewById(R.id.ad_window).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("http://203.0.113.10:8080/tips/tips.html", shadowOf(a).getNextStartedActivity().getDataString());
		shadowOf(app).checkActivities(true);
		click(R.id.shutdown_btn2);
		assertEquals(a.getString(R.string.rate_app_fallback_msg), ShadowToast.getTextOfLatestToast());

		click(R.id.close_button);
		assertEquals(View.GONE, a.findViewById(R.id.second_fun_layout).getVisibility());
	}

	@Test
	public void exitSavesSoundAndStopsService() throws Exception {
		// Selecting page 3 makes the sea sound current, which exit stores under MUSIC.
		pager().setCurrentItem(3);
		// Close ends in System.exit; this security manager refuses exit with a SecurityException
		// so the test runs on, and allows every other permission. fail() catches a close that
		// returns without exiting, and finally removes the manager for later tests.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			a.findViewById(R.id.close).performClick();
			fail();
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(SoundType.SEA.ordinal(), a.prefs.getInt("MUSIC", 0));
		assertEquals(SoundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(note());
		assertTrue(a.isFinishing());
	}

	@Test
	public void guidePageTapInstallsShortcut() {
		// Moves to the last page and clicks the image of every loaded page, so the test need not
		// know which child holds the guide; the first INSTALL_SHORTCUT broadcast must carry the
		// app name.
		ViewPager pager = pager();
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.image).performClick();
		}
		Intent shortcut = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
		assertEquals(a.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	@Test
	public void recreatedPagesKeepImageAndGuide() {
		// Recreates the activity to check that rebuilt pages still have image backgrounds and that
		// at least one image has a click listener.
		MainActivity b = Robolectric.buildActivity(MainActivity.class, a.getIntent()).setup().recreate().get();
		ViewPager pager = (ViewPager) b.findViewById(R.id.pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		idle();
		boolean guide = false;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View image = pager.getChildAt(i).findViewById(R.id.image);
			assertNotNull(image.getBackground());
			guide |= image.hasOnClickListeners();
		}
		assertTrue(guide);
	}
}
