package com.mineto.activity;

import android.content.Context;
import android.view.View;

import com.mineto.adwindow.AdCallback;
import com.mineto.adwindow.AdController;

class ShareAdWindow extends AdController {
	final ShareDialog owner;
	ShareAdWindow(ShareDialog dialog, String url, int keyCode, AdCallback ac, View container, Context myActivity, int color){
		super(url, keyCode, ac, container, myActivity, color);
		owner = dialog;
	}

	
	@Override
	protected boolean showAd(){
		boolean bSuccess = super.showAd();
		if(bSuccess){
			owner.owner.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putInt("times", ShareActivity.maxShareTimes + 1).commit();
		}
		return bSuccess;
	}
}
