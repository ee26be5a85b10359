/*
 * Tests the FLAG_SYSTEM bit of this app's own ApplicationInfo flags, not another package's.
 */
package com.mineto.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class SystemUtil {

	public static boolean isSystemApp(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}
}
