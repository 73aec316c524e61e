/*
 * Feeds a grid of bitmaps plus, when there is room, one trailing cell that shows a camera image.
 * getCount decides how many cells there are, and getView treats the cell at index bitmaps.size()
 * as the camera cell and any other cell as the bitmap at the same index. setList swaps the backing
 * list and redraws.
 */
package com.alvovex.treasureseeker.detection.discovery.adapater;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvovex.treasureseeker.R;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private Context context;
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * When true, the grid shows exactly the bitmaps with no camera cell; only the three-argument
     * constructor sets it.
     */
    private boolean showAllItems = false;

    public GridViewAdapter(Context context, List<Bitmap> bitmaps) {
        this.context = context;
        this.bitmaps = bitmaps;
    }

    public GridViewAdapter(Context context, List<Bitmap> bitmaps, boolean showAllItems) {
        this.context = context;
        this.bitmaps = bitmaps;
        this.showAllItems = showAllItems;
    }

    /**
     * The camera cell is the slot just past the last bitmap, or slot 0 when the list is null.
     */
    private boolean isAddButtonPosition(int position) {
        return position == (bitmaps == null ? 0 : bitmaps.size());
    }

    /**
     * Worked cases: a null list gives 1 (the camera cell only); 3 bitmaps give 4, with the camera
     * at position 3; exactly 9 give 9, so the camera cell is dropped; with showAllItems the count
     * is the bitmap count and no camera cell appears.
     */
    @Override
    public int getCount() {
        int count = 9;
        Log.e("  ", (bitmaps == null ? 0 : bitmaps.size()) + "");
        if (showAllItems) {
            count = bitmaps.size();
        } else if (bitmaps == null) {
            count = 1;
        } else if (bitmaps.size() != 9) {
            count = bitmaps.size() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // With exactly 9 items, position maps straight to the bitmap. Otherwise position p returns
        // bitmap p, and the add cell returns null.
        if (bitmaps != null && bitmaps.size() == 9){
            return bitmaps.get(position);
        }else if (bitmaps != null &&position >= 0 && position < bitmaps.size()){
            return bitmaps.get(position);
        }else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_published_grid, null);
            holder = new ViewHolder();
            holder.item_grida_image = (ImageView) convertView
                    .findViewById(R.id.item_grida_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (isAddButtonPosition(position)) { // 如果是添加按钮图片
            holder.item_grida_image.setImageResource(R.drawable.camera);
            holder.item_grida_image.setBackgroundResource(R.drawable.shape_dynamic_item_image);
        } else {
            // Reached only for positions below bitmaps.size(), since getCount never exposes a
            // position past the camera cell.
            holder.item_grida_image.setImageBitmap(bitmaps.get(position));
            holder.item_grida_image.setBackgroundResource(R.drawable.shape_dynamic_item_image);
        }

        return convertView;
    }

    /**
     * Keeps the caller's list by reference, so later changes to it show up on the next redraw.
     */
    public void setList(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView item_grida_image;
    }
}
