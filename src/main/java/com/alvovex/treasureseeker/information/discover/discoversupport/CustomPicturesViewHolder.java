/*
 * Row holder for posts with one to four pictures. It collects four image slots in display order,
 * so the adapter can put picture i into slot i.
 */
package com.alvovex.treasureseeker.information.discover.discoversupport;

import android.view.View;
import android.widget.ImageView;

import com.alvovex.treasureseeker.R;

import java.util.ArrayList;
import java.util.List;

public class CustomPicturesViewHolder extends BaseViewHolder {

    /**
     * Always holds four entries, first to fourth. An entry is null if the layout lacks that id,
     * and the adapter checks for this before loading.
     */
    private List<ImageView> pictureViews = new ArrayList<>();

    public CustomPicturesViewHolder(View itemView) {
        super(itemView);
        ImageView imgFirst = itemView.findViewById(R.id.iv_first);
        ImageView imgSecond = itemView.findViewById(R.id.iv_second);
        ImageView imgThird = itemView.findViewById(R.id.iv_third);
        ImageView imgFourth = itemView.findViewById(R.id.iv_fourth);
        pictureViews.add(imgFirst);
        pictureViews.add(imgSecond);
        pictureViews.add(imgThird);
        pictureViews.add(imgFourth);
    }

    List<ImageView> getPictureViews() {
        return pictureViews;
    }

}
