/*
 * Static flags shared across the process: a public enabled switch and a package-private shown
 * marker.
 */
package com.mineto.adwindow;

public class AdFlags {

	public static boolean enabled = true;
	static boolean shown = false;
}
