/*
 * Broadcast receiver that rebuilds the owning service's notification when a "service.freshNotify"
 * action arrives, such as the one the countdown sends each minute; any exception from the update
 * is swallowed.
 */
package cn.garsatix.helperzz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NotifyReceiver extends BroadcastReceiver{
	final SoundService service;

	NotifyReceiver(SoundService service) {
		this.service=service;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
        if ("service.freshNotify".equals(intent.getAction())) {
        	
            service.updateNotification();
        }
    } catch (Exception e) {
    }
    }
}
