/*
 * On each page selection, reloads the server URL and plays the SoundType whose ordinal equals the
 * page position, so pager order must match enum order; scroll callbacks do nothing.
 */
package cn.garsatix.helperzz;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

	final MainActivity activity;
	
	PageChangeListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {

		activity.loadServerUrl();

		if (position >= 0 && position < SoundType.values().length) {
			final SoundType item = SoundType.values()[position];
			activity.playSound(item);
		}

	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
