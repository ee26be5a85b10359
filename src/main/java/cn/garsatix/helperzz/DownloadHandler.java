/*
 * Handles two message codes: 3 marks a finished download available, asks the service to play it
 * and dismisses the progress dialog; 5 reopens sound selection.
 */
package cn.garsatix.helperzz;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {

	final MainActivity activity;

	DownloadHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		//下载完成后的处理
		if (msg.what == 3) {
			String filename = msg.getData().getString("filename");

			// name without the 4-character file extension
			String name = filename.substring(0, filename.length() - 4);

			System.out.println("download handle get data :" + name);

			// The file name minus its last four characters is the key, so "bird.ogg" gives "bird";
			// that key must exist in sounds or get returns null.
			if (activity.sounds != null && activity.sounds.size() > 1) {

				activity.sounds.get(name).setAvailable(true);
				activity.sounds.get(name).setDownloadRequested(false);

				activity.sendSoundAction("com.yang.sleep.play", filename);

				
				activity.dismissProgressDialog();

			}

		} else if (msg.what == 5) {
			activity.selectSound();
		}

	}

}
