/*
 * Stand-in for the storage helper of the notification/progress download library the app was built
 * with, which no package registry serves: whether the primary external storage is mounted, and the
 * other mounted, writable storage volumes (read from /proc/mounts, where Android mounts them from
 * /dev/block/vold/).
 */
package com.notification.progress.storage;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageUtils {

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * One StorageInfo a volume mounted read-write whose folder can be written. Empty when there
	 * is none or /proc/mounts can't be read.
	 */
	public static List<StorageInfo> getStorageList() {
		List<StorageInfo> list = new ArrayList<StorageInfo>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split(" ");
				if (parts.length < 4 || !parts[0].startsWith("/dev/block/vold/")) {
					continue;
				}
				List options = Arrays.asList(parts[3].split(","));
				File dir = new File(parts[1]);
				if (options.contains("rw") && dir.isDirectory() && dir.canWrite()) {
					list.add(new StorageInfo(parts[1]));
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
			}
		}
		return list;
	}
}
