/*
 * Row holder for posts with five or more pictures; it adds the picture grid to the shared base
 * views.
 */
package com.alvovex.treasureseeker.information.discover.discoversupport;

import android.view.View;

import com.alvovex.treasureseeker.R;

public class GridViewHolder extends BaseViewHolder {

    MultiGridView gridPictures;

    public GridViewHolder(View itemView) {
        super(itemView);
        gridPictures = itemView.findViewById(R.id.gv_pictures);
    }

}
