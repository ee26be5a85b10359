/*
 * A key and its text, stored under the config table's key_string and value_string columns and read
 * from JSON objects with the same keys. A key absent or null in the JSON gives a null field.
 */
package com.mineto.model;

import android.content.ContentValues;

import org.json.JSONObject;

/**
 * A row of the config table: a key and its text.
 */
public class ConfigItem extends ConfigRecord {

	public String key_string;

	public String value_string;

	public ConfigItem() {
	}

	public ConfigItem(String key, String value) {
		key_string = key;
		value_string = value;
	}

	public String getValue() {
		return value_string;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("key_string", key_string);
		values.put("value_string", value_string);
		return values;
	}

	@Override
	ConfigRecord fromJson(JSONObject json) {
		return new ConfigItem(getText(json, "key_string"),
				getText(json, "value_string"));
	}
}
