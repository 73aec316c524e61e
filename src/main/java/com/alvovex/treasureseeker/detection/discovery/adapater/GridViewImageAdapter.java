/*
 * Feeds a grid of images fetched by URL, plus a trailing camera cell whenever the list holds other
 * than nine URLs. Cell count and item lookup follow the same rules as the bitmap grid without its
 * show-all flag. Each non-camera cell hands its URL to a Volley ImageLoader, whose callback sets
 * the bitmap on that cell's ImageView. setList swaps the URL list and redraws.
 */
package com.alvovex.treasureseeker.detection.discovery.adapater;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.model.LruImageCache;

import java.util.ArrayList;

public class GridViewImageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> imageUrls = new ArrayList<String>();
    private ImageLoader imageLoader;

    public GridViewImageAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        // All adapter instances share the application's Volley request queue, but each builds its own
        // LruImageCache, so the cache is not shared between instances.
        imageLoader = new ImageLoader(
                MyApplication.getInstance().getRequestQueue(), new LruImageCache());
    }

    /**
     * The camera cell is the slot just past the last URL, or slot 0 when the list is null.
     */
    private boolean isAddButtonPosition(int position) {
        return position == (imageUrls == null ? 0 : imageUrls.size());
    }

    /**
     * A null list gives 1 cell, 4 URLs give 5 with the camera at position 4, and exactly 9 URLs
     * give 9 with no camera cell.
     */
    @Override
    public int getCount() {
        int count = 9;
        Log.e("  ", (imageUrls == null ? 0 : imageUrls.size()) + "");

        if (imageUrls == null) {
            count = 1;
        } else if (imageUrls.size() != 9) {
            count = imageUrls.size() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // With exactly 9 URLs, position maps straight to the URL. Otherwise position p returns URL
        // p, and the add cell returns null.
        if (imageUrls != null && imageUrls.size() == 9){
            return imageUrls.get(position);
        }else if (imageUrls != null &&position >= 0 && position < imageUrls.size()){
            return imageUrls.get(position);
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

            // Copied to a final local so the anonymous listener can reach this cell's ImageView.
            final ViewHolder itemHolder = holder;
            // Each non-add cell requests the URL at its own position.
            imageLoader.get(imageUrls.get(position), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean b) {
                    // Volley's ImageLoader calls onResponse once right away, with a null bitmap
                    // when the image is not cached, and again when the download finishes, so the
                    // cell may first be cleared and then filled.
                    itemHolder.item_grida_image.setImageBitmap(response.getBitmap());
                    itemHolder.item_grida_image.setBackgroundResource(R.drawable.shape_dynamic_item_image);
                }
            });

        }
        return convertView;
    }

    /**
     * Keeps the caller's list by reference and redraws, which starts new image requests for the
     * visible cells.
     */
    public void setList(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView item_grida_image;
    }
}
