package com.mineto.adwindow;

import android.content.Context;

import com.mineto.adsync.ImageDbHelper;

/**
 * Stores the image at url under name unless it is stored already, then tells the dialog.
 */
class ImageCacheRunnable implements Runnable
{
	private final Context context;
	private final String name;
	private final String url;
	private final AdDialog dialog;

	ImageCacheRunnable( Context context, String name, String url, AdDialog dialog ){
		this.context = context;
		this.name = name;
		this.url = url;
		this.dialog = dialog;
	}

	@Override
	public void run() 
	{
		ImageDbHelper db = ImageDbHelper.getInstance( context );
		if( !db.hasContact( name ) )
			db.cacheImage( name, url );
		// cacheImage stores nothing when the download fails.
		if( db.hasContact( name ) )
			dialog.cached = true;
	}
}
