package com.mineto.activity;

import android.view.View;

class ShareClickListener implements View.OnClickListener{
	final ShareDialog owner;
	
	ShareClickListener(ShareDialog dialog){
		owner = dialog;
	}
	
	@Override
	public void onClick(View view) {
		try{
			owner.shareImage.buildDrawingCache();
			owner.owner.sharePicture( owner.shareImage.getDrawingCache());
			owner.dismiss();
		}catch(Exception e){}
	}
}
