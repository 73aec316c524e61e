/*
 * Serves pager pages by position from a list of fragments supplied by the caller. The list is held
 * by reference, so the page count follows later changes to it.
 */
package com.alvovex.treasureseeker.information;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter
{

	private ArrayList<Fragment> fragments;

	public MyFragmentPagerAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments)
	{
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount()
	{
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position)
	{
		return fragments.get(position);
	}


}
