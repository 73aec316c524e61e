/*
 * Feeds a fixed, caller-built list of fragments to a ViewPager, taking page count and page order
 * straight from that list. As a state pager adapter, it lets the fragment manager drop off-screen
 * pages while keeping their saved state.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments;

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
