package com.mineto.model;

import android.content.ContentValues;

import org.json.JSONObject;

/**
 * A row of one of the SDK's tables (config, packet). Each record's fields are named after the
 * table's columns, and so are the keys of the JSON objects the server sends.
 */
public abstract class ConfigRecord {

	public abstract ContentValues toContentValues();

	/**
	 * A new record of this kind, read from one JSON object keyed by column names.
	 */
	abstract ConfigRecord fromJson(JSONObject json);

	static String getText(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}
}
