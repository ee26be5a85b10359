package com.mineto.adwindow;

/**
 * When an AdController shows its ad: always, or only until the ad has been opened once.
 */
public enum AdCallback {
	ALWAYS_SHOW,
	DONT_SHOW_AFTER_COMPLETED
}
