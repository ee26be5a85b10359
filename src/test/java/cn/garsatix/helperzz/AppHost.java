package cn.garsatix.helperzz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.fileserver.FileServer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of a device, for the start and the tests: media info for Robolectric's
 * MediaPlayer (the device's decoder), the services that the app starts (Robolectric only records
 * startService), and the stand-in file server behind the JVM's HTTP proxy setting.
 */
public class AppHost {

	final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int startId = 0;

	public AppHost() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	public static FileServer startFileServer() throws Exception {
		FileServer server = new FileServer(new File("stubs/files"));
		int port = server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return server;
	}

	/**
	 * Launches MainActivity from the manifest's LAUNCHER intent, as in a new process (SoundService's
	 * statics at their first values), and runs the services it starts.
	 */
	public MainActivity launch() throws Exception {
		SoundService.playState = -1;
		SoundService.fileName = "forest.ogg";
		Context context = RuntimeEnvironment.getApplication();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
		runServices();
		// The countdown's first tick runs at once on the service's timer thread: let its broadcasts land.
		long end = System.currentTimeMillis() + 5000;
		while (service(SoundService.class) != null && System.currentTimeMillis() < end && shadowOf(RuntimeEnvironment.getApplication())
				.getBroadcastIntents().stream().noneMatch(i -> "service.freshNotify".equals(i.getAction()))) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Runs every service start and stop that the app asked for, until none is left. */
	@SuppressWarnings("unchecked")
	public void runServices() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		boolean ran = true;
		while (ran) {
			ran = false;
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while ((intent = app.getNextStartedService()) != null) {
				String name = intent.getComponent().getClassName();
				ServiceController<? extends Service> service = services.get(name);
				if (service == null) {
					service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
					services.put(name, service);
				}
				service.withIntent(intent).startCommand(0, ++startId);
				ran = true;
			}
			while ((intent = app.getNextStoppedService()) != null) {
				ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
				if (service != null) {
					service.destroy();
				}
				ran = true;
			}
		}
	}

	/** Ends the countdown's timer thread, as the process's end would. */
	public void stop() {
		if (service(SoundService.class) != null) {
			service(SoundService.class).timer.cancel();
		}
	}

	public <T extends Service> T service(Class<T> type) {
		ServiceController<? extends Service> service = services.get(type.getName());
		return service == null ? null : type.cast(service.get());
	}
}
