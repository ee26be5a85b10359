/*
 * Opens the dialog's ad on click; for type "other" every click does so, otherwise only the first
 * click per attach, through the dialog's clicked flag.
 */
package com.mineto.adwindow;

import android.view.View;

class ButtonClickListener implements View.OnClickListener
{
	final AdDialog dialog;
	
	ButtonClickListener(AdDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) 
	{		
		if( "other".equals(dialog.ad.info.getType()) )
			dialog.ad.open();			
		else 
			if( !dialog.clicked ){
				dialog.clicked = true;
				dialog.ad.open();	
			}	
	}

}
