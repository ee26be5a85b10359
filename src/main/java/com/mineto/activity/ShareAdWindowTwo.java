package com.mineto.activity;

import android.content.Context;
import android.view.View;

import com.mineto.adwindow.AdCallback;
import com.mineto.adwindow.AdController;

class ShareAdWindowTwo extends AdController {
	final ShareDialog owner;
	
	ShareAdWindowTwo(ShareDialog dialog, String key, int viewId, AdCallback mode, View container, Context context, int iconRes){
		super(key, viewId, mode, container, context, iconRes);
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
