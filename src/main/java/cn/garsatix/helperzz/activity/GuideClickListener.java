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
			fragment.activity = (StartActivity) fragment.b();
			if (fragment.activity != null) {
				try {
					if (!fragment.started) {
						fragment.createShortcut();
					}
				} catch (Exception e) {
				}
				
				Intent intent = fragment.activity.getShortcutIntent();
				if (intent != null) {
					fragment.a(intent);
				
					fragment.activity.finish();
				}
			}
		}
	}
