/*
 * Same rule as the button listener, applied to the ad image: type "other" opens on every click,
 * other types only once until the dialog reattaches.
 */
package com.mineto.adwindow;

import android.view.View;

class ImageClickListener implements View.OnClickListener
{
	final AdDialog dialog;
	
	ImageClickListener( AdDialog dialog ){
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) 
	{
		if( "other".equals( dialog.ad.info.getType() ) )
			dialog.ad.open();
		else
			if( !dialog.clicked ){
				dialog.clicked = true;
				dialog.ad.open();
			}	
	}

}
