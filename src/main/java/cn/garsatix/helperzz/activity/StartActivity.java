/*
 * Entry activity that shows the guide pages in a ViewPager with a circle indicator. The image ids,
 * shortcut target and icon come from overridable hooks; the base hooks return null for the first
 * two, so a subclass must supply image ids, since the adapter reads their length.
 */
package cn.garsatix.helperzz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import cn.garsatix.helperzz.R;

public class StartActivity extends FragmentActivity {

	protected PageIndicator indicator;

	protected int[] getImageIds() {
		return null;
	}

	protected Intent getShortcutIntent() {
		return null;
	}

	protected int getIconRes() {
		return R.drawable.shortcut;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_start);
		
		pagerAdapter = new StartPagerAdapter(getSupportFragmentManager(),this);
        pagerAdapter.setData("",null);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
	}
	StartPagerAdapter pagerAdapter;
    ViewPager viewPager;
}
