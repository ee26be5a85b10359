package com.mineto.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mineto.adwindow.AdFlags;

/**
 * Whether the SDK is switched on (the share screen switches it on) and may use the network.
 */
public class AppInitializer {

	public static boolean initialized = false;

	public static void init(Context context) {
		initialized = true;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public static boolean isEnabled(Context context) {
		return initialized && AdFlags.enabled;
	}
}
