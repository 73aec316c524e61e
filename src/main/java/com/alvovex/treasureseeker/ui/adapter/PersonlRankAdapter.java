/*
 * Recycler adapter whose item count is always 0, so the list it backs stays empty and no rows are
 * created or bound.
 */
package com.alvovex.treasureseeker.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class PersonlRankAdapter extends RecyclerView.Adapter{

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
