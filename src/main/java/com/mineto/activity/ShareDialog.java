/*
 * Dialog that prompts the user to share. It picks its layout from the owning ShareActivity: a
 * picture-share layout when a share image exists in the domestic region, otherwise a confirm/rate
 * layout. Each layout builds an AdController, which is refreshed when the dialog attaches to its
 * window. When the dialog stops, it writes the owner's "times" preference so the prompt stops or
 * restarts later.
 */
package com.mineto.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mineto.adwindow.AdCallback;
import com.mineto.adwindow.AdController;
import com.mineto.adwindow.R;

class ShareDialog extends Dialog {

	private ImageView dialogIcon;
	ImageView shareImage;
	private Button confirmButton;
	AdController adTipView;
	final ShareActivity owner;
	Context context;

	public ShareDialog(ShareActivity activity, Context c, int id) {
		super(c, id);
		owner = activity;
		context = c;
	}

	/**
	 * Depends on onCreate having already built adTipView, since Dialog.show creates the content
	 * before attaching the window.
	 */
	@Override
	public void onAttachedToWindow() {
		adTipView.refresh();
		super.onAttachedToWindow();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same condition as the picture branch in checkShareTimes, so the layout matches the share
		// path the activity expects.
		if (owner.getShareImageRes() != 0 && owner.domesticRegion) {
			setContentView(R.layout.share_pic_dialog_layout);
			confirmButton = (Button) findViewById(R.id.dialog_confirm);
			confirmButton.setOnClickListener(new ShareClickListener(this));
			dialogIcon = (ImageView) findViewById(R.id.dialogICon);
			dialogIcon.setImageResource(owner.getDialogIconRes());
			shareImage = (ImageView) findViewById(R.id.share_pic);
			shareImage.setImageResource(owner.getShareImageRes());
			shareImage.setOnClickListener(new ShareClickListener(this));
			TextView tv = (TextView) findViewById(R.id.dialog_content);
			tv.setText(owner.getShareContentRes());
			adTipView = new ShareAdWindow(this, "ad_tip", R.id.btnAdTip,
					AdCallback.DONT_SHOW_AFTER_COMPLETED, findViewById(R.id.share_config_dialog_layout), owner,
					owner.getDialogIconRes());
		} else {
			setContentView(R.layout.share_confirm_dialog_layout);
			confirmButton = (Button) findViewById(R.id.dialog_confirm);
			confirmButton.setOnClickListener(new CancelClickListener(this));
			Button rateButton = (Button) findViewById(R.id.dialog_confirm_rate);
			rateButton.setOnClickListener(new RateClickListener(this));
			dialogIcon = (ImageView) findViewById(R.id.dialogICon);
			dialogIcon.setImageResource(owner.getDialogIconRes());
			adTipView = new ShareAdWindowTwo(this, "ad_tip", R.id.btnAdTip,
					AdCallback.DONT_SHOW_AFTER_COMPLETED, findViewById(R.id.share_config_dialog_layout), owner,
					owner.getDialogIconRes());
		}
	}

	/**
	 * The first stop stores -10 and sets "never_auto_share". Because checkShareTimes adds one per
	 * resume below 4, fourteen more resumes pass before the prompt returns. Every later stop
	 * stores maxShareTimes + 1, which ends prompting.
	 */
	@Override
	protected void onStop() {
		SharedPreferences prefs = owner.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		if (!prefs.getBoolean("never_auto_share", false)) {
			prefs.edit().putInt("times", -10).commit();
			prefs.edit().putBoolean("never_auto_share", true).commit();
		} else
			prefs.edit().putInt("times", ShareActivity.maxShareTimes + 1).commit();
		super.onStop();
	}

}
