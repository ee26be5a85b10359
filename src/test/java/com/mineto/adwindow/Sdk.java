package com.mineto.adwindow;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import com.mineto.adsync.AdManager;
import com.mineto.adsync.ImageDbHelper;
import com.mineto.model.ServerConfig;
import com.mineto.net.AppInitializer;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Test data for the SDK: clears its singletons and statics, stores config items and ads. */
public class Sdk {
	public static Context reset() throws Exception {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		set(AdManager.class, "instance", null);
		set(ImageDbHelper.class, "instance", null);
		set(ServerConfig.class, "instance", null);
		set(UpdateWindowService.class, "adConfig", null);
		set(BootBroadCast.class, "init", false);
		AdState.handler = null;
		AdState.adWindow = null;
		AppInitializer.initialized = false;
		return RuntimeEnvironment.getApplication();
	}

	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static void item(String key, String value) {
		sql("INSERT OR REPLACE INTO config VALUES(?,?)", key, value);
	}

	/** An ad at a position; its image is the file server's. */
	public static void ad(String id, String type, String pos, String link, String name) {
		sql("INSERT INTO packet(_id,ad_type,ad_position,download_link,entry_title,image_url) VALUES(?,?,?,?,?,?)",
				id, type, pos, link, name, "http://cdn.example/promo_small.jpg");
	}

	static void sql(String sql, Object... args) {
		ImageDbHelper db = ImageDbHelper.getInstance(RuntimeEnvironment.getApplication());
		db.openDatabase().execSQL(sql, args);
		db.closeDatabase();
	}

	/** Waits for the downloads' threads to end: their notifications are then final. */
	public static void downloadsDone() throws InterruptedException {
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getSimpleName().equals("DownloadThread")));
	}

	/** Runs the main looper until the condition holds; fails after five seconds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
