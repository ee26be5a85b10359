package com.mineto.adwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mineto.adsync.AdManager;
import com.mineto.model.ServerConfig;
import com.mineto.net.AppInitializer;


public class BootBroadCast extends BroadcastReceiver {

	private static boolean init = false;
	private static int count = 0;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("BootBroadCast", "com.mineto.adwindow "+intent.getAction());
		if(!init){
			try{
				UpdateWindowService.startUpdate(context);
			}catch(Exception e){ }
			init = true;
		}
		
		if(intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION) && 
				 AppInitializer.isEnabled(context)){
			if(count % 3 == 0){
				try {
					AdManager.getInstance(context).reload();
				} catch (Exception e) { }	
			}
			count++;
			ServerConfig.getInstance(context).refresh();
		}
	}

}
