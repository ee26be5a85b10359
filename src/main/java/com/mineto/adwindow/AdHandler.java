/*
 * On any message, it pushes the bitmap held in AdState into the current ad window view, if one is
 * set; the message content is ignored.
 */
package com.mineto.adwindow;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class AdHandler extends Handler{
	
	@Override
	public void handleMessage( Message msg ) {
		Log.d("bitmapFromHttp", "bitmapFromHttp initHandler ");
		if( AdState.adWindow != null ){
			Log.d("windowView adWindow initHandler", "adWindow null ");
			AdState.adWindow.setBitmap( AdState.adBitmap );
		}
		Log.d("bitmapFromHttp initHandler ", "bitmapFromHttp initHandler handler = null  ");
	}
}
