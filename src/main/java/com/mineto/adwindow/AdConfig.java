package com.mineto.adwindow;

/**
 * An app the notification ad can promote: its icon, package name and label.
 */
public class AdConfig {

	public int iconId;
	public String packageName;
	public String label;
	/**
	 * The name the download is shown under. The label until a notification text names another.
	 */
	public String appName;

	public AdConfig( int iconId, String packageName, String label ){
		this.iconId = iconId;
		this.packageName = packageName;
		this.label = label;
		this.appName = label;
	}
}
