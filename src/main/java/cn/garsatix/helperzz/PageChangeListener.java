package cn.garsatix.helperzz;

import android.support.v4.view.bn;

class PageChangeListener implements bn {

	final MainActivity activity;
	
	PageChangeListener(MainActivity activity){
		this.activity = activity;
	}

	/**
	 * Reloads the server URL on every call. Then it selects the sound whose ordinal equals
	 * position; out-of-range positions are skipped.
	 */
	@Override
	public void a(int position) {

		activity.loadServerUrl();

		if (position >= 0 && position < SoundType.values().length) {
			final SoundType item = SoundType.values()[position];
			activity.selectSound(item);
		}

	}

	@Override
	public void a(int position, float offset, int offsetPixels) {
	}

	@Override
	public void b(int state) {

	}

}
