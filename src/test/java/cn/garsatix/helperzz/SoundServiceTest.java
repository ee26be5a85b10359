/*
 * Tests how SoundService handles play and stop actions, timer changes, an unreadable file, a
 * restart and a file already in the save path. MainActivity is the sender of actions and the host
 * runs the service. Each test launches through launch(), sends actions with sendSoundAction and
 * calls host.runServices before checking the player, the static fileName and playState, and
 * notification 1. The host is stopped after every test.
 */
package cn.garsatix.helperzz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundServiceTest {
	final AppHost host = new AppHost();
	final Application app = RuntimeEnvironment.getApplication();
	MainActivity a;

	@After
	public void end() {
		host.stop();
	}

	/**
	 * Stores the launched activity in field a and gives back the service it started.
	 */
	SoundService launch() throws Exception {
		a = host.launch();
		return host.service(SoundService.class);
	}

	@Test
	public void playSameOrOtherFileStopAndTimerChange() throws Exception {
		SoundService s = launch();
		MediaPlayer forest = s.mediaPlayer;
		// Playing the current file again keeps the same player at 5000 ms; another file plays from
		// 0.
		forest.seekTo(5000);
		a.sendSoundAction("com.yang.sleep.play", "forest.ogg");
		host.runServices();
		assertEquals(5000, forest.getCurrentPosition());
		a.sendSoundAction("com.yang.sleep.play", "bird.ogg");
		host.runServices();
		assertEquals("bird.ogg", SoundService.fileName);
		assertTrue(s.mediaPlayer.isPlaying());
		assertEquals(0, s.mediaPlayer.getCurrentPosition());
		// Stop sets playState to 0, ends playback and removes notification 1.
		a.sendSoundAction("com.yang.sleep.stop", SoundService.fileName);
		host.runServices();
		assertEquals(0, SoundService.playState);
		assertFalse(s.mediaPlayer.isPlaying());
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
		// Only the last value, 60, ends up in the user_info preferences and in the app object.
		a.setTimer(15);
		a.setTimer(60);
		host.runServices();
		assertEquals(60, app.getSharedPreferences("user_info", 0).getInt("minuteTotal", 0));
		assertEquals(60, a.app.getMinuteTotal());
	}

	@Test
	public void unreadableFileThenOtherSoundPlays() throws Exception {
		SoundService s = launch();
		// Setting the bird.ogg data source now throws an IOException, which leaves the service
		// with no player; the next play request must still build one that plays.
		ShadowMediaPlayer.addException(DataSource.toDataSource(SoundService.savePath + "/bird.ogg"), new IOException("unreadable"));
		// as on a device, a call that the player's state doesn't allow fails
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT));
		a.sendSoundAction("com.yang.sleep.play", "bird.ogg");
		host.runServices();
		assertNull(s.mediaPlayer);
		a.sendSoundAction("com.yang.sleep.play", "forest.ogg");
		host.runServices();
		assertEquals("forest.ogg", SoundService.fileName);
		assertTrue(s.mediaPlayer.isPlaying());
	}

	@Test
	public void serviceStartedAgainPlaysAgain() throws Exception {
		// Stopping and starting again yields a fresh service instance that plays.
		launch();
		a.stopService(new Intent(a, SoundService.class));
		host.runServices();
		a.startService(new Intent(a, SoundService.class));
		host.runServices();
		assertTrue(host.service(SoundService.class).mediaPlayer.isPlaying());
	}

	@Test
	public void parseSoundListKeepsEntriesBeforeError() throws Exception {
		// parseSoundList is private, so it is called by reflection on an activity that is built
		// but not created. Two entries, the second without download_link, give a list of one;
		// input that isn't JSON gives an empty list.
		Method parse = MainActivity.class.getDeclaredMethod("parseSoundList", String.class);
		parse.setAccessible(true);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).get();
		assertEquals(1, ((List) parse.invoke(m, "{list:[{title:sea,download_link:\"/sound/sea.ogg\"},{title:river}]}")).size());
		assertTrue(((List) parse.invoke(m, "not json")).isEmpty());
	}

	@Test
	public void fileInSavePathPlaysWithoutDownload() throws Exception {
		// Sets the save path and puts an empty sea.ogg there before launch, so choosing the sea
		// page plays it and DownloadSevice never runs.
		SoundService.initSavePath(app, "/sleepsounds");
		assertTrue(new File(SoundService.savePath, "sea.ogg").createNewFile());
		SoundService s = launch();
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(SoundType.SEA.ordinal());
		host.runServices();
		assertEquals("sea.ogg", SoundService.fileName);
		assertTrue(s.mediaPlayer.isPlaying());
		assertNull(host.service(DownloadSevice.class));
	}
}
