/*
 * AdController.show sets this on the ad's view; a tap opens that controller's ad dialog through
 * showAd.
 */
package com.mineto.adwindow;

import android.view.View;

class AdClickListener implements View.OnClickListener
{
	final AdController controller;

	AdClickListener( AdController controller ){
		this.controller = controller;
	}

	@Override
	public void onClick(View v) 
	{
		controller.showAd();
	}
}
