package cn.garsatix.helperzz;

import android.content.DialogInterface;

/**
 * The confirm button of the offline dialog: it only closes the dialog.
 */
class NetworkDialogListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	NetworkDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
