/*
 * Stand-in for the animation switch of the notification/progress download library the app was built
 * with, which no package registry serves: whether this Android has the Animator classes (API 11).
 */
package com.notification.progress.util;

import android.os.Build;

public class AnimationSwitch {

	public static boolean isAnimatorSupported() {
		return Build.VERSION.SDK_INT >= 11;
	}
}
