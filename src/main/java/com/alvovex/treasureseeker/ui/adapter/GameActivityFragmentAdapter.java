/*
 * Serves a caller-supplied list of fragments to a view pager, one page per entry in list order.
 * The list starts null, so setFragments must be called before the pager asks for getCount or
 * getItem.
 */
package com.alvovex.treasureseeker.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class GameActivityFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;


    public GameActivityFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }
}
