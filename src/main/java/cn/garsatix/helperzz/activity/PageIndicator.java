package cn.garsatix.helperzz.activity;

import android.support.v4.view.ViewPager;

public interface PageIndicator  extends ViewPager.OnPageChangeListener {

	public abstract void setViewPager(ViewPager viewPager);

	/**
	 * Set the current page.
	 */
	public abstract void setCurrentItem(int item);

	/**
	 * Set a page change listener.
	 */
	public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	

}
