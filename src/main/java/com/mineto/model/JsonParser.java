package com.mineto.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the server's replies: {"result":..,"message":..,"data":..}, where data is an array of
 * records whose keys are the table's column names.
 */
public class JsonParser {

	private Context context;

	public JsonParser() {
	}

	public JsonParser(Context context) {
		this.context = context;
	}

	/**
	 * New records of the prototype's kind from the reply's data array; empty when the text is
	 * empty or broken.
	 */
	public ArrayList parseList(ConfigRecord prototype, String json) {
		ArrayList records = new ArrayList();
		try {
			JSONArray data = new JSONObject(json).getJSONArray("data");
			for (int i = 0; i < data.length(); i++)
				records.add(prototype.fromJson(data.getJSONObject(i)));
		} catch (Exception e) {
			return new ArrayList();
		}
		return records;
	}

	/**
	 * One record of the prototype's kind from one JSON object, or null.
	 */
	public ConfigRecord parseItem(ConfigRecord prototype, String json) {
		try {
			return prototype.fromJson(new JSONObject(json));
		} catch (Exception e) {
			return null;
		}
	}

	public boolean isSuccess(String json) {
		try {
			return new JSONObject(json).optBoolean("result");
		} catch (Exception e) {
			return false;
		}
	}
}
