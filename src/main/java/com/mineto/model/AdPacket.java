/*
 * Holds one ad as public fields named after the packet table's columns and the server's JSON keys.
 * toContentValues writes each field under its column name, and fromJson reads them back by the
 * same names. Adding a column therefore needs matching changes in the field list, the constructor
 * and both methods. The getters give some fields the meaning the rest of the code uses: _id as the
 * ad id, entry_title as its name and city as its keywords.
 */
package com.mineto.model;

import android.content.ContentValues;

import org.json.JSONObject;

/**
 * A row of the packet table: one ad.
 */
public class AdPacket extends ConfigRecord {

	public String desc;
	public String title;
	public String _id;
	public String cover_preview;
	public String download_link;
	public String size;
	public String image_url;
	public String browser_url;
	public String ad_type;
	public String ad_position;
	public String next_pos;
	public String entry_title;
	public String full_img;
	/** the regions the ad is meant for, ';'-separated */
	public String city;
	/**
	 * Read as the status by getStatus. It is 0 when the JSON lacks the key, since optInt defaults
	 * to 0.
	 */
	public int isdownloaded;
	public int isFix;

	/**
	 * JsonParser calls fromJson on an instance made with this empty constructor to build new
	 * records.
	 */
	public AdPacket() {
	}

	/**
	 * Callers such as AdController pass all sixteen values by position, so reordering these
	 * parameters would silently put strings into the wrong fields.
	 */
	public AdPacket(String desc, String title, String _id,
			String cover_preview, String download_link, String size,
			String image_url, String browser_url, String ad_type,
			String ad_position, String next_pos, String entry_title,
			String full_img, String city, int isdownloaded, int isFix) {
		this.desc = desc;
		this.title = title;
		this._id = _id;
		this.cover_preview = cover_preview;
		this.download_link = download_link;
		this.size = size;
		this.image_url = image_url;
		this.browser_url = browser_url;
		this.ad_type = ad_type;
		this.ad_position = ad_position;
		this.next_pos = next_pos;
		this.entry_title = entry_title;
		this.full_img = full_img;
		this.city = city;
		this.isdownloaded = isdownloaded;
		this.isFix = isFix;
	}

	public String getAdId() {
		return _id;
	}

	public String getKeywords() {
		return city;
	}

	public int getStatus() {
		return isdownloaded;
	}

	public String getName() {
		return entry_title;
	}

	public String getType() {
		return ad_type;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("desc", desc);
		values.put("title", title);
		values.put("_id", _id);
		values.put("cover_preview", cover_preview);
		values.put("download_link", download_link);
		values.put("size", size);
		values.put("image_url", image_url);
		values.put("browser_url", browser_url);
		values.put("ad_type", ad_type);
		values.put("ad_position", ad_position);
		values.put("next_pos", next_pos);
		values.put("entry_title", entry_title);
		values.put("full_img", full_img);
		values.put("city", city);
		values.put("isdownloaded", isdownloaded);
		values.put("isFix", isFix);
		return values;
	}

	@Override
	ConfigRecord fromJson(JSONObject json) {
		// A key that is absent or null in the JSON gives a null string field through getText.
		return new AdPacket(getText(json, "desc"), getText(json, "title"),
				getText(json, "_id"), getText(json, "cover_preview"),
				getText(json, "download_link"), getText(json, "size"),
				getText(json, "image_url"), getText(json, "browser_url"),
				getText(json, "ad_type"), getText(json, "ad_position"),
				getText(json, "next_pos"), getText(json, "entry_title"),
				getText(json, "full_img"), getText(json, "city"),
				json.optInt("isdownloaded"), json.optInt("isFix"));
	}
}
