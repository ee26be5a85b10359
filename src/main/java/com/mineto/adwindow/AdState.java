/*
 * Static state read by AdHandler: the current window view, its bitmap, and the handler created by
 * initHandler.
 */
package com.mineto.adwindow;

import android.graphics.Bitmap;
import android.os.Handler;

public class AdState {

	public static AdWindowView adWindow;
	public static Bitmap adBitmap;
	public static Handler handler; 
	public static void initHandler(){
		handler = new AdHandler();
	}
}
