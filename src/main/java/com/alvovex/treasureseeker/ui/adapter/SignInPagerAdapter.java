/*
 * Pages over a fixed list of prebuilt views. instantiateItem adds the view for a position to the
 * container and returns that same view as the page key, so isViewFromObject is an identity check.
 * destroyItem removes the view again, and a view must have no other parent when it is added.
 */
package com.alvovex.treasureseeker.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class SignInPagerAdapter extends PagerAdapter {
    List<View> views;

    public SignInPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
