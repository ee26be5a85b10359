/*
 * Click handler for the guide page: on a first launch it asks the fragment to create a launcher
 * shortcut, ignoring any error, then opens the activity's shortcut intent and finishes the start
 * activity.
 */
package cn.garsatix.helperzz.activity;

import android.content.Intent;
import android.view.View;

class GuideClickListener implements View.OnClickListener {
		final PageFragment fragment;

		GuideClickListener(PageFragment fragment) {
			this.fragment=fragment;
		}

		@Override
		public void onClick(View view) {
			fragment.activity = (StartActivity) fragment.getActivity();
			if (fragment.activity != null) {
				try {
					if (!fragment.started) {
						fragment.createShortcut();
					}
				} catch (Exception e) {
				}
				
				Intent intent = fragment.activity.getShortcutIntent();
				// The base StartActivity returns null here, so the click does nothing unless a
				// subclass supplies an intent.
				if (intent != null) {
					fragment.startActivity(intent);
				
					fragment.activity.finish();
				}
			}
		}
	}
