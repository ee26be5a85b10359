package cn.garsatix.helperzz.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.m;
import android.support.v4.app.s;

class StartPagerAdapter extends s
{

	public static int DEFAULT_COUNT;
	static
	{
		DEFAULT_COUNT = 8;
	}
	public StartPagerAdapter(m fm,StartActivity activity)
	{
		super(fm);
		if (imageIds == null) {
			imageIds = activity.getImageIds();
		}
		this.fragmentManager=fm;
	}

	 
	public int[] imageIds;


	
	

	public void setData(String subject, String[] result)
	{
		

	}

	@Override
	public int a(Object object)
	{
		// POSITION_NONE: pages are always recreated
		return -2;
	}

	@Override
	public Fragment a(int position)
	{
		boolean isLast = position ==  b() - 1;
		PageFragment pageFragment=PageFragment.newInstance(position,imageIds[position],isLast);
		
		return pageFragment;
	}

	

	@Override
	public int b()
	{

		return imageIds.length;
	}

	m fragmentManager;
	

	
}
