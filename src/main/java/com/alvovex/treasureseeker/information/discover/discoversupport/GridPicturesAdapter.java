/*
 * Supplies a post's picture list to the grid used for five or more pictures, loading each
 * thumbnail URL with Picasso into a recycled cell.
 */
package com.alvovex.treasureseeker.information.discover.discoversupport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.information.discover.Pictures;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GridPicturesAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The same list object the caller passed in; the count and the items are read from it
     * directly.
     */
    private List<Pictures> pictures;

    GridPicturesAdapter(Context context, List<Pictures> pictures) {
        this.inflater = LayoutInflater.from(context);
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int i) {
        return pictures.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every position reports id 0, so ids cannot tell pictures apart.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new cell is inflated only when no convertView is offered. A reused cell keeps its
        // holder in the tag, which saves the image lookup.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_discover_grid_pictures, null);
            holder.ivPicture = view.findViewById(R.id.iv_picture);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Loading into a reused ImageView makes Picasso drop the request previously started for
        // it, so an old picture does not appear in the new cell.
        Picasso.get()
                .load(pictures.get(i).getPicMini())
                .into(holder.ivPicture);
        return view;
    }

    final class ViewHolder {
        private ImageView ivPicture;
    }

}
