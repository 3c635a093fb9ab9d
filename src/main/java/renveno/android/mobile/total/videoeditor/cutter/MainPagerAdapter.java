package renveno.android.mobile.total.videoeditor.cutter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class MainPagerAdapter extends FragmentStatePagerAdapter
{
	CharSequence terms[];
	int numberoftabs;

	/**
	 * numberoftabs sets the page count, so terms needs at least that many titles.
	 */
	public MainPagerAdapter(FragmentManager fm, CharSequence terms[], int numberoftabs) {
		super(fm);
		this.terms = terms;
		this.numberoftabs = numberoftabs;

	}

	@Override
	public Fragment getItem(int theIndex)
	{
		Fragment frag = null;
		// Indexes above 2 return null.
		switch (theIndex) {
			case 0:
				frag = new VideoListFragment();
				break;
			case 1:
				frag = new AudioTabFragment();
				break;
			case 2:
				frag = new PhotoTabFragment();
				break;
		}
		return frag;
	}

	@Override
	public int getCount() {
		return numberoftabs;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return terms[position];
	}
}
