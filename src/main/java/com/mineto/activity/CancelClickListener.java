package com.mineto.activity;

import android.view.View;

class CancelClickListener implements View.OnClickListener{
final ShareDialog owner;
	
	CancelClickListener(ShareDialog dialog){
		owner = dialog;
	}
	
	@Override
	public void onClick(View view) {
		owner.owner.shareText();
		owner.dismiss();
	}
}
