/*
 * Callback for taps on a feed row or its comment label, given the row position.
 */
package com.alvovex.treasureseeker.information.discover.discoversupport;

import android.view.View;

/**
 * Recycler click listener
 */
public interface OnItemClickListener {

    void onItemClick(View itemView, int position);

}
