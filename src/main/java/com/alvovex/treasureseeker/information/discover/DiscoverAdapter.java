/*
 * RecyclerView adapter that picks a layout for each discover entry from how many pictures it has
 * and their shape. getItemViewType maps an entry to a type from 0 to 6. onCreateViewHolder
 * inflates that type's layout and holder and routes item clicks to the base class's onItemClick.
 * onBindViewHolder tags the row with its position and hands the entry to the base class's
 * updateItem. The list is the one passed to the constructor and is read live, so changes the
 * caller makes show after a notify.
 */
package com.alvovex.treasureseeker.information.discover;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.information.discover.discoversupport.BaseDiscoverAdapter;
import com.alvovex.treasureseeker.information.discover.discoversupport.BaseViewHolder;
import com.alvovex.treasureseeker.information.discover.discoversupport.CustomPicturesViewHolder;
import com.alvovex.treasureseeker.information.discover.discoversupport.GridViewHolder;

import java.util.List;

public class DiscoverAdapter extends BaseDiscoverAdapter {

    /**
     * The caller's list itself is kept, not a copy, so the fragment's clear and addAll calls reach
     * this adapter.
     */
    private List<DiscoverItem> items = null ;

    DiscoverAdapter(List<DiscoverItem> items) {
        this.items = items;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Declared final so the click listener can pass this same holder on.
        final BaseViewHolder holder = inflateViewHolder(parent, viewType );
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscoverAdapter.this.onItemClick(v, holder);
            }
        });
        return holder;
    }

    // view types: 0 text only, 1/2 one horizontal/vertical picture, 3-5 two to four pictures, 6 more pictures
    private BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType ) {
        // A viewType outside 0 to 6 leaves the holder null.
        BaseViewHolder holder = null;
        switch (viewType ) {
            case 0:{
                View itemView = View.inflate(parent.getContext(), R.layout.item_discover_only_text,null);
                holder = new BaseViewHolder(itemView);
                break;
            }
            case 1:{
                View itemView = View.inflate(parent.getContext(), R.layout.item_discover_one_picture_horizontal,null);
                holder = new CustomPicturesViewHolder(itemView);
                break;
            }
            case 2:{
                View itemView = View.inflate(parent.getContext(),
                        R.layout.item_discover_one_picture_vertical,
                        null);
                holder = new CustomPicturesViewHolder(itemView);
                break;
            }
            case 3:{
                View itemView = View.inflate(parent.getContext(),
                        R.layout.item_discover_two_pictures,
                        null);
                holder = new CustomPicturesViewHolder(itemView);
                break;
            }
            case 4:{
                View itemView = View.inflate(parent.getContext(),
                        R.layout.item_discover_three_pictures,
                        null);
                holder = new CustomPicturesViewHolder(itemView);
                break;
            }
            case 5:{
                View itemView = View.inflate(parent.getContext(),
                        R.layout.item_discover_four_pictures,
                        null);
                holder = new CustomPicturesViewHolder(itemView);
                break;
            }
            case 6:{
                View itemView = View.inflate(parent.getContext(),
                        R.layout.item_discover_multi_pictures,
                        null);
                holder = new GridViewHolder(itemView);
                break;
            }
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int ret ;

        // A null picture list means text only. An empty list falls to the picCount < 5 branch and
        // gets 0+1 = 1, the single horizontal picture type.
        if (items.get(position).getPic() == null){
            ret = 0;
        }else {
            int picCount = items.get(position).getPic().size();

            if(picCount == 1) {
                Pictures temp = items.get(position).getPic().get(0);
                // Only a strictly taller picture counts as vertical; a square one uses the
                // horizontal layout.
                if (temp.getHeight() > temp.getWidth()) {
                    ret = 2;
                } else {
                    ret = 1;

                }
            }else if (picCount < 5){
                // For example, 3 pictures give type 4, the three-picture layout.
                ret = picCount + 1;
            }else {
                // Five or more pictures all use the grid layout.
                ret = 6;
            }
        }
        return ret;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is put in the row's tag before the entry is bound.
        holder.itemView.setTag(position);
        updateItem((BaseViewHolder) holder,items.get(position));
    }


}
