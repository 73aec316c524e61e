package com.alvovex.treasureseeker.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * The base of the game screen's tabs, which GameActivity's pager holds as support fragments.
 */
public class BaseFragment extends Fragment {
}
