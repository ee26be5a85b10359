/*
 * Robolectric tests of the sound download path. A local file server serves stubs/files through the
 * JVM's HTTP proxy setting, and host.launch starts MainActivity and the services it asks for. The
 * await helper keeps running queued service work until a condition holds or five seconds pass.
 */
package cn.garsatix.helperzz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import com.example.fileserver.FileServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	final AppHost host = new AppHost();
	final Application app = RuntimeEnvironment.getApplication();
	FileServer server;
	MainActivity a;
	File bird;

	@Before
	public void launch() throws Exception {
		server = AppHost.startFileServer();
		a = host.launch();
		bird = new File(SoundService.savePath, "bird.ogg");
	}

	@After
	public void end() {
		host.stop();
		server.stop();
	}

	/**
	 * Polls every 20 ms and runs queued service starts and stops each time, because finishing a
	 * download can start more service work. The final assert fails the test if the condition still
	 * does not hold after about 5 s.
	 */
	void await(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			host.runServices();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Paging to the bird sound, which is not yet on disk, must show the progress dialog straight
	 * away.
	 */
	void pageToBird() throws Exception {
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(SoundType.BIRD.ordinal());
		assertTrue(a.progressDialog.isShowing());
	}

	@Test
	public void pagingToBirdDownloadsAndPlaysIt() throws Exception {
		pageToBird();
		host.runServices();
		await(() -> a.sounds.get("bird").available);
		// The saved file must match the served file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/sound/bird.ogg").toPath()), Files.readAllBytes(bird.toPath()));
		assertEquals("bird.ogg", SoundService.fileName);
		assertTrue(host.service(SoundService.class).mediaPlayer.isPlaying());
		assertFalse(a.progressDialog.isShowing());
	}

	@Test
	public void noNetworkQueuesNothing() throws Exception {
		// With no active network, the started download service must not create a task.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		app.startService(new Intent(app, DownloadSevice.class).putExtra("filename", "bird.ogg")
				.putExtra("url", "http://files.example/sound/bird.ogg"));
		host.runServices();
		assertNull(host.service(DownloadSevice.class).task);
	}

	@Test
	public void failedLinkDeletesPartialFileAndSelectsAgain() throws Exception {
		// With the server stopped, the connection fails, so the task's failure branch runs.
		server.stop();
		pageToBird();
		// A file existing at the target path must be gone after the failed download, which shows
		// that onPostExecute deletes the output file.
		assertTrue(bird.createNewFile());
		host.runServices();
		await(() -> !bird.exists());
		host.runServices();
		// After the failure, the service still names bird.ogg and the sound stays unavailable.
		assertEquals("bird.ogg", SoundService.fileName);
		assertFalse(a.sounds.get("bird").available);
	}
}
