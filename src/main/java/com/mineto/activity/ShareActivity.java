/*
 * Base activity that counts app resumes in the "user_info" preferences and, when the stored count
 * hits maxShareTimes, either broadcasts a request for a picture share or shows a ShareDialog.
 * onResume seeds the "times" key on first run and then calls checkShareTimes. sharePicture,
 * shareText and rateApp each end by writing maxShareTimes + 1, which stops further prompts.
 * ShareDialog.onStop rewrites the same key. The protected hooks return 0 or null here; each zero
 * or null turns off the branch that reads it, such as the launch redirect, the first-run prompt
 * and the picture dialog.
 */
package com.mineto.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.mineto.adwindow.AdUtils;
import com.mineto.adwindow.R;
import com.mineto.adwindow.UpdateWindowService;
import com.mineto.net.AppInitializer;
import com.umeng.analytics.MobclickAgent;

import java.io.OutputStream;

public class ShareActivity extends Activity {

	/**
	 * Prompt threshold: checkShareTimes prompts when the count equals this value. Every "done"
	 * write stores this plus one (5), which sits above the threshold, so counting stops.
	 */
	public static int maxShareTimes = 4;

	public static boolean autoShareTriggered = false;

	public static boolean picShareDone = false;

	public static boolean textShareDone = false;

	public static boolean rateDone = false;

	public static boolean adShown = false;

	public static boolean showAdTip = true;

	public static boolean showRateTip = true;

	public static boolean suppressDialog = false;

	public static boolean forceShare = false;

	public static String startedKey = "started";

	public static boolean pendingSharePic = false;

	/**
	 * Local copy of the stored "times" value; checkShareTimes may bump it past the stored value
	 * without saving it.
	 */
	protected int shareCount;

	/**
	 * Cached MediaStore entry for the shared picture, so later shares reuse it instead of
	 * inserting a new image.
	 */
	Uri imageUri;

	ShareDialog shareDialog;

	protected boolean adEnabled = true;

	protected boolean dialogShown = false;

	/**
	 * Set in onCreate from the locale country: true for TW, HK or CN. If the locale lookup throws,
	 * countryCode keeps "CN" and this stays true.
	 */
	protected boolean domesticRegion = true;
	protected String countryCode = "CN";

	/**
	 * Returns false when there is no active network as well as when it exists but is not
	 * connected.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			Log.d("service getNetworkState", "getNetworkState true");
			return true;
		}
		Log.d("service getNetworkState", "getNetworkState false");
		return false;
	}
	
	/**
	 * Builds the dialog once and reuses it. If show throws, the error is logged and dialogShown
	 * stays false.
	 */
	private void showShareDialog() {
		if (shareDialog == null)
			shareDialog = new ShareDialog(this, this, R.style.notitle_dialog);
		try {
			shareDialog.show();
			dialogShown = true;
		} catch (Exception e) {
			Log.d("ShareActivity", "e " + e.toString());
		}
	}

	protected Intent getLaunchIntent() {
		return null;
	}

	public void sharePicture(Bitmap bitmap) {
		MobclickAgent.onEvent(this, "eventid_shares_pic");
		Intent i = new Intent(Intent.ACTION_SEND);
		String content = "";
		// Country picks the share text: TW or HK use the Tw text, CN the Cn text, and any other
		// country the default text.
		if (countryCode.contains("TW") || countryCode.contains("HK")) {
			content = AdUtils.getShareTextTw(this);
		} else {
			if (countryCode.contains("CN"))
				content = AdUtils.getShareTextCn(this);
			else
				content = AdUtils.getShareTextDefault(this);
		}
		i.setType("image/jpeg");
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "title");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The image is inserted only on the first call. If the insert or write fails, imageUri is
		// reset to null, so the next call tries again.
		if (imageUri == null) {
			try {
				imageUri = getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				OutputStream outStream = getContentResolver()
						.openOutputStream(imageUri);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.close();
			} catch (Exception e) {
				System.err.println(e.toString());
				imageUri = null;
			}
		}
		i.putExtra(Intent.EXTRA_STREAM, imageUri);
		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		i.putExtra(Intent.EXTRA_TEXT, content);
		i.putExtra("Kdescription", content);
		startActivity(Intent
				.createChooser(
						i,
						getString(R.string.share_string)
								+ getTitle()));
		SharedPreferences prefs = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// Stores 5 (maxShareTimes + 1), above the threshold, so checkShareTimes no longer
		// increments or prompts.
		prefs.edit().putInt("times", maxShareTimes + 1).commit();
	}

	protected int getAdContainerId2() {
		return 0;
	}

	protected Intent getPromptIntent() {
		return null;
	}

	protected Intent getFallbackIntent() {
		return null;
	}

	protected int getDialogIconRes() {
		return 0;
	}

	protected boolean isMeizuSafeInstalled() {
		Intent intent = new Intent();
		intent.setClassName("com.meizu.safe",
				"com.meizu.safe.powerui.PowerHomeActivity");
		return getPackageManager().resolveActivity(intent, 0) != null;
	}

	/**
	 * Flow: below 4 the count rises by one per call and is saved. At 6 or 7 with a share image, it
	 * is reset to 0. When the count becomes exactly 4, the user is prompted. Example: a fresh
	 * install stores 0, and the fourth resume saves 4, which triggers the prompt.
	 */
	public void checkShareTimes() {
		SharedPreferences prefs = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		shareCount = 0;
		if (prefs.contains("times"))
			shareCount = prefs.getInt("times", 0);
		if (shareCount < maxShareTimes) {
			shareCount++;
			prefs.edit().putInt("times", shareCount).commit();
		} else if (getShareImageRes() != 0
				&& (shareCount == 7 || (shareCount == 6
						&& !prefs.contains("never_auto_share")))) {
			// 对于以前没有显示过分享图的都清一遍
			Log.d("ShareActivity", "对于以前没有显示过分享图的都清一遍");
			// The reset saves 0, but the local shareCount stays at 6 or 7, so no prompt fires on
			// this call; counting resumes on the next resume.
			prefs.edit().putInt("times", 0).commit();
			prefs.edit().remove("never_auto_share").commit();
		}
		if (shareCount == maxShareTimes) {
			// Picture branch: domestic region, a share image and no "never_auto_share" flag. It
			// hands off through the broadcast instead of a dialog, and marks dialogShown so the
			// activity treats a prompt as shown.
			if (domesticRegion && getShareImageRes() != 0 && !prefs.contains("never_auto_share")) {
				pendingSharePic = true;
				sendBroadcast(new Intent("notify.sharepic"));
				dialogShown = true;
			} else if (isNetworkConnected()) {
				// Only the local count moves to 5; the stored value stays 4, so the prompt recurs
				// on later resumes until a share, rate or dialog stop rewrites it.
				shareCount++;
				showShareDialog();
			}
		}
	}

	public void shareText() {
		MobclickAgent.onEvent(this, "eventid_shares");
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		String content = "";
		if (countryCode.contains("TW") || countryCode.contains("HK")) {
			content = AdUtils.getShareTextTw(this);
		} else {
			if (countryCode.contains("CN"))
				content = AdUtils.getShareTextCn(this);
			else
				content = AdUtils.getShareTextDefault(this);
		}
		sharingIntent.putExtra(Intent.EXTRA_TEXT, content);

		sharingIntent.setType("text/plain");
		startActivity(Intent.createChooser(sharingIntent,
				getString(R.string.share_string) + getTitle())
				.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));

		SharedPreferences prefs = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		prefs.edit().putInt("times", maxShareTimes + 1).commit();
	}

	public void rateApp() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		try {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			goToMarket
					.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(goToMarket);
			SharedPreferences prefs = getSharedPreferences("user_info",
					Context.MODE_PRIVATE);
			prefs.edit().putInt("times", maxShareTimes + 1).commit();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.playstore_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	protected int getShareImageRes() {
		return 0;
	}

	protected int getShareContentRes() {
		return 0;
	}

	/**
	 * The "log" preferences are read before super.onCreate. If startedKey is unset and a launch
	 * intent exists, the activity starts it in a new task and finishes without running the rest of
	 * setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences prefs = getSharedPreferences("log",
				Context.MODE_PRIVATE);
		super.onCreate(savedInstanceState);
		AppInitializer.init(this);
		if (!prefs.getBoolean(startedKey, false)) {
			Intent intent = getLaunchIntent();
			if (intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				return;
			}
		}

		UpdateWindowService.startUpdate(this);
		try {
			// The locale country feeds both domesticRegion and the share text choice in
			// sharePicture and shareText.
			countryCode = getResources().getConfiguration().locale
					.getCountry();
		} catch (Exception e) {
		}
		if (countryCode.contains("TW") || countryCode.contains("HK")) {
			domesticRegion = true;
		} else if (countryCode.contains("CN")) {
			domesticRegion = true;
		} else {
			domesticRegion = false;
		}
		Log.d("ShareActivity", "getAdContainerId()" + getAdContainerId2());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * The stored "times" value drives the prompt flow, so this runs on every resume.
	 */
	@Override
	protected void onResume() {
		Log.d("ShareActivity", "onResume");
		dialogShown = false;
		SharedPreferences prefs = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// The first run is detected by the missing key. Writing 0 here means checkShareTimes,
		// called just after, counts from 0 to 1. A prompt intent is chosen from a home-screen
		// check or a package lookup, and is started only if non-null.
		if (!prefs.contains("times")) {
			prefs.edit().putInt("times", 0).commit();
			Intent intent = null;
			if (UpdateWindowService
					.isMiuiHome(this))
				intent = getPromptIntent();
			else if (isMeizuSafeInstalled())
				intent = getFallbackIntent();
			if (intent != null)
				startActivity(intent);
		}
		// Counting is skipped entirely when ads are off for this activity or sharing is disabled
		// through AdUtils.
		if (adEnabled
				&& !AdUtils.isShareDisabled(this))
			checkShareTimes();
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
