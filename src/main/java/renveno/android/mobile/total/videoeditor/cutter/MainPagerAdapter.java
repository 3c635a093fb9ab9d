/*
 * Supplies the pages of a tabbed pager: each position gets a new fragment, titles come from the
 * array passed in, and the page count is whatever count the caller gave.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class MainPagerAdapter extends FragmentStatePagerAdapter
{
	CharSequence titles[];
	int tabCount;

	/**
	 * tabCount sets the page count, so titles needs at least that many entries.
	 */
	public MainPagerAdapter(FragmentManager fm, CharSequence titles[], int tabCount) {
		super(fm);
		this.titles = titles;
		this.tabCount = tabCount;

	}

	@Override
	public Fragment getItem(int position)
	{
		Fragment fragment = null;
		// Position 0 maps to the video list, 1 to the audio tab and 2 to the photo tab; each call
		// builds a new instance.
		switch (position) {
			case 0:
				fragment = new VideoListFragment();
				break;
			case 1:
				fragment = new AudioTabFragment();
				break;
			case 2:
				fragment = new PhotoTabFragment();
				break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return tabCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
