/*
 * Singleton SQLite helper for the "imagedb" database, version 6. It stores ad packets, key/value
 * config rows, cached images keyed by name, and a tmp queue of URLs. Every public or protected
 * access method is synchronized and wraps its work in openDatabase/closeDatabase. These share one
 * SQLiteDatabase through a reference count, so methods can call each other while the connection
 * stays open. Ad queries also read the "user_info" preferences to drop packets already listed as
 * completed, and they set the isAdAvailable flag there.
 */
package com.mineto.adsync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.mineto.model.AdPacket;
import com.mineto.model.ConfigItem;
import com.mineto.model.ConfigRecord;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageDbHelper extends SQLiteOpenHelper {

	/**
	 * Read only by onCreate to decide whether to create contacts; onUpgrade sets it to the new
	 * version before calling onCreate.
	 */
	private int dbVersion = 6;

	private SharedPreferences prefs;

	private static ImageDbHelper instance;

	private SQLiteDatabase database;

	/**
	 * Counts nested opens: the first open gets the writable database and the matching last close
	 * closes it. Example: insertList opens (1), updateConfig opens (2) and closes (1), then
	 * insertList closes (0) and the database closes.
	 */
	private AtomicInteger openCount = new AtomicInteger();

	private ImageDbHelper(Context context) {
		super(context, "imagedb", null, 6);
		prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	/**
	 * One instance per process; openDatabase calls getWritableDatabase through this static.
	 */
	public static synchronized ImageDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDbHelper(context);
		}
		return instance;
	}

	/**
	 * Not wrapped in open/close, so it must run while the database is already open, as it does
	 * inside insertList.
	 */
	private synchronized boolean keyExists(String key) {
		boolean exists = false;
		String selectQuery = "SELECT * FROM config WHERE key_string = ?";
		Cursor cursor = database.rawQuery(selectQuery,
				new String[] { String.valueOf(key) });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				exists = true;
				cursor.close();
			} else
				cursor.close();
		}
		return exists;
	}

	/**
	 * Updates the config row whose key_string matches the key inside values; returns the number of
	 * rows changed.
	 */
	protected synchronized int updateConfig(ContentValues values) {
		int count = 0;
		openDatabase();
		count += database.update("config", values, "key_string=?",
				new String[] { values.getAsString("key_string") });
		closeDatabase();
		return count;
	}

	/**
	 * Each element must be a ConfigRecord because of the cast. For "packet", all old rows are
	 * deleted first, so the list replaces the table. For "config", existing keys are updated and
	 * new ones inserted. The return value reflects only the last row. An exception stops the loop
	 * but keeps rows already written.
	 */
	protected synchronized long insertList(String table, ArrayList values) {
		long count = 0;
		openDatabase();
		if (table.equals("packet"))
			database.execSQL("DELETE FROM packet");

		try {
			for (ConfigRecord record : (ArrayList<ConfigRecord>) values) {
				ContentValues cv = record.toContentValues();
				if (table.equals("config")
						&& keyExists(cv.getAsString("key_string")))
					count = updateConfig(cv);
				else
					count = database.insert(table, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDatabase();
		return count;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade re-run this method to add only the missing tables.
		if (dbVersion == 6)
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ "contacts(id INTEGER PRIMARY KEY,name TEXT,image BLOB)");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "config(key_string TEXT PRIMARY KEY,value_string TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "packet("
				+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "desc TEXT," + "title TEXT," + "_id TEXT,"
				+ "cover_preview TEXT," + "download_link TEXT," + "size TEXT,"
				+ "image_url TEXT," + "browser_url TEXT," + "ad_type TEXT,"
				+ "ad_position TEXT," + "next_pos TEXT," + "entry_title TEXT,"
				+ "full_img TEXT," + "city TEXT,"
				+ "isdownloaded INTEGER DEFAULT 0,"
				+ "isFix INTEGER DEFAULT 0)");

		db.execSQL("CREATE TABLE IF NOT EXISTS tmp(type TEXT, url TEXT, create_time TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS " +
	            "articles(" +
	            	" id INTEGER PRIMARY KEY AUTOINCREMENT," +
	            	" _id INTEGER," +
	            	" title TEXT," +
	            	" desc TEXT," +
	            	" download_link TEXT," +
	            	" cover_preview TEXT," +
	            	" size TEXT," +
	            	" image_url TEXT," +
	            	" browser_url TEXT," +
	            	" ad_type TEXT," +
	            	" ad_position TEXT," +
	            	" next_pos TEXT," +
	            	" entry_title TEXT," +
	            	" full_img TEXT," +
	            	" city TEXT," +
	            	" isFix INTEGER DEFAULT 0," +
	            	" isRead INTEGER DEFAULT 0" + 
	            ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each ALTER block throws if a column already exists; the exception is logged and the
		// upgrade continues.
		try {
			db.execSQL("ALTER TABLE packet ADD COLUMN city TEXT");
			db.execSQL("ALTER TABLE packet ADD COLUMN isFix INTEGER DEFAULT 0");
		} catch (Exception ex) {
			Log.d("dbHandler", "column has already added");
		}

		try {
			db.execSQL("ALTER TABLE tmp ADD COLUMN type TEXT");
			db.execSQL("ALTER TABLE tmp ADD COLUMN create_time TEXT");
		} catch (Exception ex) {
			Log.d("dbHandler", "column has already added");
		}

		// onCreate then adds the tables the old schema lacks, contacts included
		dbVersion = newVersion;
		onCreate(db);
	}

	/**
	 * Later nested calls reuse the connection opened by the first caller.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		int count = openCount.incrementAndGet();
		if (count == 1) {
			database = instance.getWritableDatabase();
		}
		return database;
	}

	/**
	 * Reads columns by position in contacts' creation order: id, name, image. Returns null when no
	 * row has that name.
	 */
	public synchronized Contact findContact(String name) {
		String selectQuery = "SELECT * FROM contacts WHERE name=?";
		Contact user = null;
		openDatabase();
		Cursor cursor = database.rawQuery(selectQuery,
				new String[] { String.valueOf(name) });
		try {
			if (cursor.moveToFirst()) {
				String id = cursor.getString(0);
				String uname = cursor.getString(1);
				byte[] data = cursor.getBlob(2);
				user = new Contact();
				user.setId(Integer.parseInt(id));
				user.setName(uname);
				user.setImage(data);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		closeDatabase();
		return user;
	}

	/**
	 * "_id" matches exactly. "ad_position" and "ad_type" match as substrings, and "ad_type" also
	 * requires isdownloaded = 0. A null or any other searchItem returns every packet. Returns null
	 * if reading fails.
	 */
	protected synchronized ArrayList queryPackets(String searchItem,
			String value) {
		ArrayList packets = new ArrayList();
		// ad_position lookups also return packets whose ads were already completed
		boolean filterCompleted = true;
		String selectQuery = "SELECT * FROM packet";
		String[] args = null;
		if (searchItem != null) {
			if (searchItem.equals("_id")) {
				selectQuery += " WHERE " + searchItem + "=?";
				args = new String[] { String.valueOf(value) };
			} else if (searchItem.equals("ad_position")) {
				filterCompleted = false;
				selectQuery += " WHERE " + searchItem + " LIKE ?";
				args = new String[] { "%" + value + "%" };
			} else if (searchItem.equals("ad_type")) {
				selectQuery += " WHERE " + searchItem + " LIKE ? AND "
						+ "isdownloaded" + "=0";
				args = new String[] { "%" + value + "%" };
			}				
		}
		openDatabase();
		Cursor cursor = database.rawQuery(selectQuery, args);
		// Completed ids are stored as a comma-wrapped list, for example ",12,34,". Matching ",id,"
		// means id 12 matches but 1 does not; the default "," matches nothing.
		String readAds = prefs.getString("completedAdIds", ",");
		try {
			while (cursor.moveToNext()) {
				AdPacket packet = new AdPacket(
						cursor.getString(cursor.getColumnIndex("desc")),
					    cursor.getString(cursor.getColumnIndex("title")),
					    cursor.getString(cursor.getColumnIndex("_id")),
					    cursor.getString(cursor.getColumnIndex("cover_preview")),
					    cursor.getString(cursor.getColumnIndex("download_link")),
					    cursor.getString(cursor.getColumnIndex("size")),
					    cursor.getString(cursor.getColumnIndex("image_url")),
					    cursor.getString(cursor.getColumnIndex("browser_url")),
					    cursor.getString(cursor.getColumnIndex("ad_type")),
					    cursor.getString(cursor.getColumnIndex("ad_position")),
					    cursor.getString(cursor.getColumnIndex("next_pos")),
					    cursor.getString(cursor.getColumnIndex("entry_title")),
					    cursor.getString(cursor.getColumnIndex("full_img")),
					    cursor.getString(cursor.getColumnIndex("city")),
						cursor.getInt(cursor.getColumnIndex("isdownloaded")),
						cursor.getInt(cursor.getColumnIndex("isFix")));
				if (filterCompleted
						&& readAds.contains("," + packet.getAdId() + ",")) {
					// completed ads are skipped, except three-digit ids starting with 9
					if (packet.getAdId().length() == 3
							&& packet.getAdId().startsWith("9"))
						packets.add(packet);
					continue;
				}
				packets.add(packet);
			}
		} catch (Exception ex) {
			Log.d("dbHandler", "getPacketData failed");
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		// Sets isAdAvailable the first time any query returns packets; it is never cleared here.
		if (packets.size() > 0 && !prefs.getBoolean("isAdAvailable", false))
			prefs.edit().putBoolean("isAdAvailable", true).commit();
		return packets;
	}

	/**
	 * Only the first key is used; with no keys, every config row is returned.
	 */
	protected synchronized ArrayList queryConfigs(String... keyStr) {
		ArrayList configs = new ArrayList();
		String selectQuery = "SELECT * FROM config";
		String[] args = null;
		if (keyStr.length > 0) {
			selectQuery += " WHERE " + "key_string" + "=?";
			args = new String[] { String.valueOf(keyStr[0]) };
		}
		openDatabase();
		Cursor cursor = database.rawQuery(selectQuery, args);
		try {
			while (cursor.moveToNext()) {
				configs.add(new ConfigItem(cursor.getString(cursor.getColumnIndex("key_string")),
						cursor.getString(cursor.getColumnIndex("value_string"))));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		closeDatabase();
		return configs;
	}

	public synchronized void saveContact(Contact contact) {
		openDatabase();
		ContentValues values = new ContentValues();
		values.put("name", contact.name);
		values.put("image", contact.image);
		try {
			database.insert("contacts", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDatabase();
	}

	/**
	 * SQLiteDatabase.insert returns -1 on a database error, so the result is the new row id, -1,
	 * or 0 if an exception escapes.
	 */
	protected synchronized long insertTmp(ContentValues data) {
		long id = 0L;
		openDatabase();
		try {
			id += database.insert("tmp", null, data);
		} catch (Exception ex) {
			Log.e("dbHelper", "Exception insertTmpData ---------- ");
			ex.printStackTrace();
		}
		closeDatabase();
		return id;
	}

	public synchronized void closeDatabase() {
		int count = openCount.decrementAndGet();
		if (count == 0) {
			database.close();
		}
	}

	/**
	 * Does blocking network I/O on the calling thread with a 10-second connect timeout. The image
	 * is re-encoded as PNG and saved as a contact under name. If decoding fails, the exception is
	 * caught and printed.
	 */
	public void cacheImage(String name, String url) {
		try {

			URL fileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) fileUrl
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
			byte[] icon = bStream.toByteArray();
			if (icon != null) {
				saveContact(new Contact(name, icon));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true if at least one contact row has the name; every path closes what it opened.
	 */
	public synchronized boolean hasContact(String name) {
		openDatabase();
		Cursor cursor = database.query("contacts", new String[] { "id", "name",
				"image" }, "name=?", new String[] { String.valueOf(name) },
				null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				cursor.close();
				closeDatabase();
				return true;
			} else {
				cursor.close();
				closeDatabase();
				return false;
			}
		} else {
			closeDatabase();
			return false;
		}
	}

	/**
	 * Sets isdownloaded so ad_type queries stop returning the packet. Always returns 0.
	 */
	public synchronized int markDownloaded(String id) {
		openDatabase();
		String s = "UPDATE " + "packet" + " SET " + "isdownloaded" + "=" + 1
				+ "  WHERE " + "_id" + "=?";
		try {
			database.execSQL(s, new Object[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDatabase();
		return 0;
	}

	/**
	 * Takes up to 5 tmp rows, oldest create_time first, whose type equals str; a null or blank str
	 * matches any type. All rows are then deleted, and the rest are re-inserted. Example: rows
	 * A(x), B(y), C(x) with str "x" return A and C, and only B stays in tmp.
	 */
	public synchronized ArrayList pollTmpData(String str) {
		ArrayList out = new ArrayList();
		ArrayList loop = new ArrayList();
		openDatabase();
		String type = null;
		if (str != null && !str.trim().equals(""))
			type = str;
		String selectQuery = "SELECT * FROM tmp ORDER BY create_time ASC";
		int maxSize = 5;
		Cursor cursor = database.rawQuery(selectQuery, null);
		int moved = 0;
		try {
			while (cursor.moveToNext()) {
				String type_tmp = cursor.getString(cursor.getColumnIndex("type"));
				ContentValues cv = new ContentValues();
				cv.put("url", cursor.getString(cursor.getColumnIndex("url")));
				cv.put("type", type_tmp);
				cv.put("create_time", cursor.getString(cursor.getColumnIndex("create_time")));
				if (moved < maxSize) {
					if (type == null || type.equals(String.valueOf(type_tmp))) {
						out.add(cv);
						moved++;
					} else
						loop.add(cv);
				} else
					loop.add(cv);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		try {
			database.execSQL("DELETE FROM tmp");
		} catch (Exception ex) {
			Log.e("dbHelper", "Exception getTmpData ---------- ");
			ex.printStackTrace();
		}

		for (ContentValues item : (ArrayList<ContentValues>) loop) {
			// Each re-insert nests inside this method's open, so the connection stays open until
			// the final close.
			insertTmp(item);
		}

		closeDatabase();
		return out;
	}

}
