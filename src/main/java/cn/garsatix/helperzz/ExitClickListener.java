/*
 * On click, saves the current sound's ordinal under "MUSIC", cancels notification 1 (the id
 * SoundService posts), stops SoundService, finishes the activity and ends the process.
 */
package cn.garsatix.helperzz;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class ExitClickListener  implements View.OnClickListener  {

	final MainActivity activity;
	
	ExitClickListener(MainActivity activity){
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.prefs.edit().putInt("MUSIC", activity.currentSound.ordinal())
				.commit();
		NotificationManager manager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(1);
		 Intent intent=new Intent();
         intent.setClass(activity, SoundService.class);
         activity.stopService(intent);
        
		activity.finish();
		// Ends the whole process, so nothing after finish runs.
		System.exit(0);
	}
}
