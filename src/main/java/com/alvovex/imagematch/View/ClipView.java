package com.alvovex.imagematch.View;

import android.content.Context;

/**
 * The cover of the crop screen, as the account's crop screen has it, but with a 3:2 box at most
 * 480 pixels wide (the size of the matcher's pictures).
 */
public class ClipView extends com.alvovex.treasureseeker.ui.widget.ClipView {

    private static final int CLIP_WIDTH = 480;

    public ClipView(Context context) {
        super(context);
    }

    @Override
    protected int clipWidth(int width, int availableHeight) {
        return Math.min(CLIP_WIDTH, width);
    }

    @Override
    protected int clipHeight(int clipWidth) {
        return clipWidth * 2 / 3;
    }
}
