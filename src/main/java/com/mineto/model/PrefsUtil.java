/*
 * Writes one boolean to the "user_info" preferences, the file AdController keeps completed ad ids
 * in, saving synchronously with commit.
 */
package com.mineto.model;

import android.content.Context;

public class PrefsUtil {

	public static void setBoolean(Context context, String key, boolean value) {
		context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
				.putBoolean(key, value).commit();
	}
}
