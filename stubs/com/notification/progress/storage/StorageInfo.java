/*
 * Stand-in for the storage volume record of the notification/progress download library the app was
 * built with, which no package registry serves: only the field the app reads, the volume's path.
 */
package com.notification.progress.storage;

public class StorageInfo {

	public String path;

	public StorageInfo(String path) {
		this.path = path;
	}
}
