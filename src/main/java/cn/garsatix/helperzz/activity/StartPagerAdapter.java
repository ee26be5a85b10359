/*
 * Pager adapter that builds one PageFragment per image id taken from the activity and marks only
 * the last page as the guide page. Returning POSITION_NONE makes the pager drop and recreate every
 * page when the data set changes.
 */
package cn.garsatix.helperzz.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class StartPagerAdapter extends FragmentStatePagerAdapter
{

	public static int DEFAULT_COUNT = 8;
	public StartPagerAdapter(FragmentManager fm,StartActivity activity)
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
	public int getItemPosition(Object object)
	{
		// pages are always recreated
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position)
	{
		// With 4 images, position 3 gets showGuide true and positions 0 to 2 get false.
		boolean isLast = position ==  getCount() - 1;
		PageFragment pageFragment=PageFragment.newInstance(position,imageIds[position],isLast);
		
		return pageFragment;
	}

	

	@Override
	public int getCount()
	{

		return imageIds.length;
	}

	FragmentManager fragmentManager;
	

	
}
