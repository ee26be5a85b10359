/*
 * Fragment showing one full-screen image page of the start guide. A page flagged with showGuide
 * also loads an ad view into its layout and hides it right after loading. It records in the "log"
 * preferences that the guide was seen and makes the image clickable through GuideClickListener.
 * The background resource and the flag survive recreation through the saved-state bundle, while
 * position is set only by newInstance.
 */
package cn.garsatix.helperzz.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.garsatix.helperzz.R;

import com.mineto.activity.ShareActivity;
import com.mineto.adwindow.AdCallback;
import com.mineto.adwindow.AdController;

@SuppressLint("ValidFragment")
public class PageFragment extends Fragment {
	private int backgroundRes;
	StartActivity activity;
	private boolean showGuide = false;
	boolean started = false;

	/**
	 * This extra constructor is why the ValidFragment lint check is suppressed; a fragment rebuilt
	 * by the system uses the empty constructor and gets its fields back in onCreate from the saved
	 * bundle.
	 */
	public PageFragment(int backgroundRes, boolean showGuide) {
		this.showGuide = showGuide;
		this.backgroundRes = backgroundRes;
	}
	public PageFragment(){}
	public static PageFragment newInstance(int pos, int backgroundRes,
			boolean showGuide) {
		PageFragment fragment = new PageFragment(backgroundRes, showGuide);
		fragment.position=pos;
		return fragment;
	}

	private LinearLayout rootView;
	public int position;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = (LinearLayout) inflater
				.inflate(R.layout.activity_pager, null);
		rootView.findViewById(R.id.image).setBackgroundResource(backgroundRes);
		
		// activity is shared with GuideClickListener and createShortcut; getActivity returns null
		// when the fragment is not attached, hence the checks.
		activity = (StartActivity) getActivity();
		if (activity != null && showGuide) {
			AdController adcontroller = new AdController("ad_guide",
					R.id.adcontroller, AdCallback.ALWAYS_SHOW, rootView,
					activity,
					activity.getIconRes(),
					"16;app;更多护眼好办法;http://cdn.example/promo_small.jpg;http://cdn.example/promo.apk;null;示例应用",
					"CN");
			adcontroller.load();
			adcontroller.setVisibility(View.GONE);
		}
		if (showGuide) {
			if (activity != null) {
				SharedPreferences pref = activity.getSharedPreferences("log", Context.MODE_PRIVATE);
				// started is read before the flag below is written, so it reflects earlier runs
				// only; GuideClickListener skips shortcut creation when it is true.
				started = pref.contains("started");
				if (pref != null) {
					pref.edit().putBoolean(ShareActivity.startedKey, true)
							.commit();
				}
			}
			rootView.findViewById(R.id.image).setOnClickListener(
					new GuideClickListener(this));
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			backgroundRes = savedInstanceState.getInt("backgroundRes");
			showGuide = savedInstanceState.getBoolean("showGuide");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("backgroundRes", backgroundRes);
		savedInstanceState.putBoolean("showGuide", showGuide);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Broadcasts the launcher's install-shortcut action with the app name, icon and target intent;
	 * "duplicate" set to false asks the launcher not to add a second copy. activity must already
	 * be set, as onCreateView and the click handler do.
	 */
	public void createShortcut() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getResources().getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(activity, activity.getIconRes());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		Intent intent = activity.getShortcutIntent();
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		activity.sendBroadcast(shortcut);
	}
}
