/*
 * A tap asks the dialog's owner to rate the app, then dismisses the dialog.
 */
package com.mineto.activity;

import android.view.View;

class RateClickListener implements View.OnClickListener{
final ShareDialog owner;
	
	RateClickListener(ShareDialog dialog){
		owner = dialog;
	}
	
	@Override
	public void onClick(View view) {
		owner.owner.rateApp();
		owner.dismiss();
	}
}
