/*
 * Tests the ad and statistics sync layer: how AdManager and ImageDbHelper store config items, ad
 * packets and queued stat rows, the tasks that fetch config and ads and send stats, and HttpUtil.
 * A local HttpServer answers every path with the current body and records each request URI in
 * hits. AsyncTask work goes to a paused executor, so none of it runs until settle() drains it
 * along with the main looper. Before each test three singletons and the AppInitializer flag are
 * cleared, so every test starts uninitialised.
 */
package com.mineto.adsync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import cn.garsatix.helperzz.AppHost;
import cn.garsatix.helperzz.MainActivity;

import com.mineto.model.AdPacket;
import com.mineto.model.ConfigItem;
import com.mineto.model.ServerConfig;
import com.mineto.net.AppInitializer;
import com.mineto.net.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdSyncTest {
	Context ctx;
	AdManager m;
	ImageDbHelper db;
	HttpServer server;
	String url;
	/**
	 * volatile because the server thread reads it while the test changes it between requests.
	 */
	volatile String body = "";
	/**
	 * A copy-on-write list because the server thread appends while the test thread reads.
	 */
	final List<String> hits = new CopyOnWriteArrayList<>();
	final PausedExecutorService exec = new PausedExecutorService();

	@Before
	public void setUp() throws Exception {
		// the singletons would keep the previous test's app
		for (Class<?> c : new Class<?>[] { AdManager.class, ImageDbHelper.class, ServerConfig.class }) {
			// Each class keeps its singleton in a static field named instance; nulling it means
			// getInstance below finds none from an earlier test.
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		AppInitializer.initialized = false;
		// AsyncTasks started after this run on exec instead of a real background thread.
		ShadowPausedAsyncTask.overrideExecutor(exec);
		ctx = RuntimeEnvironment.getApplication();
		m = AdManager.getInstance(ctx);
		db = ImageDbHelper.getInstance(ctx);
		// Port 0 lets the system choose a free port; url is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			hits.add(ex.getRequestURI().toString());
			byte[] b = body.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Alternates four times between draining the executor and the main looper, so work that one
	 * round posts runs in the next.
	 */
	void settle() {
		for (int i = 0; i < 4; i++) {
			exec.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	SharedPreferences prefs() {
		return ctx.getSharedPreferences("user_info", 0);
	}

	static ArrayList list(Object... o) {
		return new ArrayList(Arrays.asList(o));
	}

	/**
	 * Wraps data in the envelope the tasks parse: result true and a data array.
	 */
	static String reply(String data) {
		return "{\"result\":true,\"message\":\"\",\"data\":[" + data + "]}";
	}

	/**
	 * Banner packet titled "t" plus the id, with a semicolon-separated position list; every other
	 * field is null or 0.
	 */
	static AdPacket ad(String id, String pos) {
		return new AdPacket(null, "t" + id, id, null, null, null, null, null, "banner", pos, null, null, null, null, 0, 0);
	}

	static List<String> ids(ArrayList l) {
		List<String> r = new ArrayList<>();
		for (Object o : l)
			r.add(o instanceof AdPacket ? ((AdPacket) o).getAdId() : ((ContentValues) o).getAsString("url"));
		return r;
	}

	void fetch() {
		new AdFetchTask(m).execute(new String[] { url + "news" });
		settle();
	}

	@Test
	public void upgradeFromOldSchemaAddsContacts() {
		// Leaves an empty database at version 5, so ImageDbHelper must upgrade it before the
		// contact can be saved and found.
		File file = ctx.getDatabasePath("imagedb");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.setVersion(5);
		old.close();
		db.saveContact(new Contact("ad_small", new byte[] { 1 }));
		assertTrue(db.hasContact("ad_small"));
	}

	@Test
	public void configItemsSavedAndUpdated() {
		// Saving k again updates it in place: two items remain, and an unknown key reads as "".
		m.saveConfig(list(new ConfigItem("k", "v1"), new ConfigItem("j", "w")));
		assertEquals("v1", m.getItemText(ctx, "k"));
		m.saveConfig(list(new ConfigItem("k", "v2")));
		assertEquals("v2", m.getItemText(ctx, "k"));
		assertEquals(2, m.queryItems().size());
		assertEquals("w", ((ConfigItem) m.queryItems("j").get(0)).getValue());
		assertEquals("", m.getItemText(ctx, "none"));
	}

	@Test
	public void adsSavedComeBackByPositionEvenCompleted() {
		// Although 101 is marked completed, it comes back by one of its positions; after a list
		// without 102 is saved, end gives null.
		prefs().edit().putString("completedAdIds", ",101,").commit();
		m.saveAdPackets(list(ad("101", "main;side"), ad("102", "end")));
		assertEquals("101", m.getAdPosition("side").getAdId());
		assertEquals("t102", m.getAdPosition("end").title);
		assertNull(m.getAdPosition("none"));
		assertTrue(prefs().getBoolean("isAdAvailable", false));
		m.saveAdPackets(list(ad("103", "main")));
		assertNull(m.getAdPosition("end"));
	}

	@Test
	public void completedIdsFilteredExceptThreeDigitNines() {
		// Completed 101 and 9001 are dropped while completed 902 is kept; 105, once marked
		// downloaded, is left out of the ad_type query but returned by the unfiltered one.
		prefs().edit().putString("completedAdIds", ",101,902,9001,").commit();
		m.saveAdPackets(list(ad("101", "p"), ad("902", "p"), ad("9001", "p"), ad("104", "p"), ad("105", "p")));
		db.markDownloaded("105");
		assertEquals(Arrays.asList("902", "104"), ids(db.queryPackets("ad_type", "banner")));
		assertEquals(Arrays.asList("902", "104", "105"), ids(db.queryPackets(null, null)));
		assertTrue(db.queryPackets("_id", "101").isEmpty());
		assertEquals(1, db.queryPackets("_id", "902").size());
	}

	@Test
	public void tasksStoreServerReplies() {
		// Before AppInitializer.init the config task makes no request; after it, the SERVER_URL
		// item from the reply is stored.
		body = reply("{\"key_string\":\"SERVER_URL\",\"value_string\":\"http://s\"}");
		new BaseConfigTask(m).execute(new String[] { url + "config" });
		settle();
		assertTrue(hits.isEmpty());
		AppInitializer.init(ctx);
		new BaseConfigTask(m).execute(new String[] { url + "config" });
		settle();
		assertEquals("http://s", m.getItemText(ctx, "SERVER_URL"));
		body = reply("{\"_id\":\"7\",\"ad_position\":\"main\",\"title\":\"T\"}");
		fetch();
		assertEquals("T", m.getAdPosition("main").title);
		assertTrue(prefs().getBoolean("isAdAvailable", false));
	}

	@Test
	public void statQueuedBeforeInitSentAfter() {
		// A stat reported before init isn't sent; after init, uploadPending sends it once with a
		// numeric ct parameter appended and empties the queue.
		m.reportStat(url + "stat?an=a&mc=first_active");
		settle();
		assertTrue(hits.isEmpty());
		AppInitializer.init(ctx);
		body = reply("");
		m.uploadPending(null);
		settle();
		assertEquals(1, hits.size());
		assertTrue(hits.get(0), hits.get(0).matches("/stat\\?an=a&mc=first_active&ct=\\d+"));
		assertTrue(db.pollTmpData(null).isEmpty());
	}

	@Test
	public void fetchConfigFromStartEndsInFailurePath() {
		AppInitializer.init(ctx);
		new AppHost();
		// Launching from the launcher intent after init leaves no items or ads and stores
		// isAdAvailable as false.
		Robolectric.buildActivity(MainActivity.class,
				ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())).setup();
		settle();
		assertTrue(m.queryItems().isEmpty());
		assertTrue(db.queryPackets(null, null).isEmpty());
		assertTrue(prefs().contains("isAdAvailable"));
		assertFalse(prefs().getBoolean("isAdAvailable", true));
	}

	@Test
	public void pollTakesFiveOfTypeAndKeepsTheRest() {
		// Seven rows of type a and one of type b: polling a gives the first five, and a later
		// untyped poll gives only b, u6 and u7.
		for (int i = 1; i <= 7; i++)
			m.insertRecord("u" + i, "a", "10" + i);
		m.insertRecord("b", "b", "100");
		assertEquals(Arrays.asList("u1", "u2", "u3", "u4", "u5"), ids(db.pollTmpData("a")));
		assertEquals(Arrays.asList("b", "u6", "u7"), ids(db.pollTmpData(null)));
	}

	@Test
	public void failedStatRequeuedWithItsTime() {
		AppInitializer.init(ctx);
		// When result is false both sends are requeued; the url with ct keeps 123 as create_time,
		// and the other gets a time no earlier than the test start.
		body = "{\"result\":false,\"message\":\"\",\"data\":null}";
		long now = System.currentTimeMillis();
		new StatSendTask(m).execute(new String[] { url + "x?mc=a&ct=123", null });
		new StatSendTask(m).execute(new String[] { url + "y?mc=b", null });
		settle();
		assertEquals(2, hits.size());
		ArrayList rows = db.pollTmpData(null);
		assertEquals(Arrays.asList(url + "x?mc=a&ct=123", url + "y?mc=b"), ids(rows));
		assertEquals("123", ((ContentValues) rows.get(0)).getAsString("create_time"));
		assertTrue(Long.parseLong(((ContentValues) rows.get(1)).getAsString("create_time")) >= now);
	}

	@Test
	public void keywordItemsPrependedWhenEligible() {
		AppInitializer.init(ctx);
		// With region US, eligible config items go before the fetched ad s. A CN city, a missing
		// city and isdownloaded -1 each keep an item out, and when both are eligible the news item
		// comes first.
		ServerConfig.getInstance(ctx).regionInfo = "US,en";
		body = reply("{\"_id\":\"s\"}");
		m.saveConfig(list(new ConfigItem("compatAdItem", "{\"_id\":\"c1\",\"city\":\"JP;US\"}"),
				new ConfigItem("newsItem", "{\"_id\":\"n1\",\"city\":\"CN\"}")));
		fetch();
		assertEquals(Arrays.asList("c1", "s"), ids(db.queryPackets(null, null)));
		m.saveConfig(list(new ConfigItem("compatAdItem", "{\"_id\":\"c2\",\"city\":\"US\",\"isdownloaded\":-1}"),
				new ConfigItem("newsItem", "{\"_id\":\"n2\"}")));
		fetch();
		assertEquals(Arrays.asList("s"), ids(db.queryPackets(null, null)));
		m.saveConfig(list(new ConfigItem("compatAdItem", "{\"_id\":\"c3\",\"city\":\"US\"}"),
				new ConfigItem("newsItem", "{\"_id\":\"n3\",\"city\":\"US\"}")));
		fetch();
		assertEquals(Arrays.asList("n3", "c3", "s"), ids(db.queryPackets(null, null)));
	}

	@Test
	public void httpJoinsLinesAndGivesEmptyOnFailure() throws Exception {
		// Lines are joined without separators; a closed port or a malformed URL gives "" rather
		// than an exception.
		body = "a\nb";
		assertEquals("ab", HttpUtil.httpGet(url));
		assertEquals("ab", HttpUtil.httpPost(url, "x=1"));
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		String closed = "http://127.0.0.1:" + s.getLocalPort() + "/";
		s.close();
		assertEquals("", HttpUtil.httpGet(closed));
		assertEquals("", HttpUtil.httpPost(closed, "x=1"));
		assertEquals("", HttpUtil.httpGet("bad url"));
	}
}
