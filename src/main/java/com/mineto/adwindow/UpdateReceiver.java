/*
 * Broadcast receiver that passes every intent, with its context, to the owning
 * UpdateWindowService's handleBroadcast and holds no logic of its own.
 */
package com.mineto.adwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UpdateReceiver extends BroadcastReceiver
{
	final  UpdateWindowService service;
	
	UpdateReceiver(UpdateWindowService service) {
		this.service = service;
	}
	@Override 
	public void onReceive(Context context, Intent intent) 
	{
		service.handleBroadcast(context, intent);
	}
}
